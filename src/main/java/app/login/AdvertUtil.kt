/*
 * Builds jump paths for entries of an AdverTData list and sends tracking reports for them, both
 * reading the entry at the given index of its data list. getSkipPath turns an advert type code
 * into a page path with query parameters, or hands back a stored link or Android in-app url for
 * types 5 and 6. briedPoint gathers ids from the same entry, packs them into an AdvertBriedPoint
 * and posts it asynchronously through ApiClient. The last request, its payload and the
 * single-product flag are kept in fields of the instance.
 */
package app.login

import com.sc.clgg.bean.AdverTData
import com.sc.clgg.bean.AdvertBriedPoint
import com.sc.clgg.bean.Check
import app.net.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdvertUtil {
    /**
     * Returns "" for any type other than 3 to 6, and for type 3 when the first type entity's
     * productType is neither 1 nor 2. Example: type 3, productType 2, productId 7, advertId 10,
     * planId 20 gives "pages/productPage/index?id=7&ad_id=10&plan_id=20&ad_type=3&ad_from=app". A
     * null id is written into the path as the text "null".
     */
    fun getSkipPath(type:Int,advertBean: AdverTData,index:Int) : String {
        val advertId=advertBean.data?.get(index)?.advertId
        val advertPlanId=advertBean.data?.get(index)?.advertPlanId
        when(type){
            3 ->{
                val prodId=advertBean.data?.get(index)?.typeEntities?.get(0)?.productId
                val prodType=advertBean.data?.get(index)?.typeEntities?.get(0)?.productType
                if (prodType==1) {
                   return "pages/truckType/index?id=${prodId}&ad_id=${advertId}&plan_id=${advertPlanId}&ad_type=3&ad_from=app"
                }else if (advertBean.data?.get(index)?.typeEntities?.get(0)?.productType==2){
                    return "pages/productPage/index?id=${prodId}&ad_id=${advertId}&plan_id=${advertPlanId}&ad_type=3&ad_from=app"
                }
            }
            4 ->{
                val adPlanName=advertBean.data?.get(index)?.activityName
                return "pagesAd/mulProducts/index?ad_id=${advertId}&plan_id=${advertPlanId}&ad_plan_name=$adPlanName&ad_type=4&ad_from=app"
            }
            5 ->{
                return advertBean.data?.get(index)?.typeH5link?.skipPath?:""
            }
            6 ->{
                return advertBean.data?.get(index)?.instation?.instationPageAndroidUrl?:""
            }
        }
        return ""
    }

    //广告埋点上报
    private var briedPointHttp: Call<Check>? = null
    /**
     * Decides whether merchant and product ids go into the payload, and is passed on to
     * postAdvertPoint.
     */
    private var isSingleProd = false
    private var pointBean: AdvertBriedPoint? = null
    fun briedPoint(
        advertBean: AdverTData,
        index: Int,
        briedPointType: Int
    ) {
        val advertId = advertBean.data?.get(index)?.advertId
        val authId = advertBean.data?.get(index)?.authId
        val planId = advertBean.data?.get(index)?.advertPlanId
        val merchantId = advertBean.data?.get(index)?.merchantId

        var productId:Int? = null
        if (3 == advertBean.data?.get(index)?.type) {
            isSingleProd = true
            productId = advertBean.data?.get(index)?.typeEntities?.get(0)?.productId
        }
        // Type ids 1, 2 and 3 tag the advert id, auth id and plan id, in that order.
        val typeIdBeanList =  ArrayList<AdvertBriedPoint.TypeIdBean>()
        typeIdBeanList.add(AdvertBriedPoint.TypeIdBean(1, advertId))
        typeIdBeanList.add(AdvertBriedPoint.TypeIdBean(2, authId))
        typeIdBeanList.add(AdvertBriedPoint.TypeIdBean(3, planId))
        pointBean = AdvertBriedPoint(
            briedPointType,
            if (isSingleProd) merchantId else null,
            if (isSingleProd) productId else null,
            typeIdBeanList
        )
        // enqueue runs the request off the caller's thread and hands the result to
        // AdvertPointCallback.
        briedPointHttp = ApiClient().postAdvertPoint(pointBean, isSingleProd)
        briedPointHttp?.enqueue(AdvertPointCallback())

    }

    class AdvertPointCallback : Callback<Check>{
        override fun onResponse(call: Call<Check>, response: Response<Check>) {
            response.body()
        }
        override fun onFailure(call: Call<Check>, t: Throwable) {

        }
    }
}
