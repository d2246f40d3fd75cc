/*
 * Shows the install-site form as a RecyclerView list and keeps it in step with the hosting
 * InfoCertificationNewActivity. onViewCreated reads the activity's info details into infoList,
 * builds the adapter, then initData adds one row per title string (row 0 a site picker, row 6 an
 * expand toggle) followed by the infoList rows. Clicking row 0 runs queryWebSites, whose
 * successful response goes to fillSiteInfo and a PickerDialog, and the chosen site fills rows 0 to
 * 5. saveCertificationInfo later copies those six row values into the activity's
 * certificationInfo, so it depends on the row order set in initData.
 */
package app.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CarModelAdapter
import app.dialog2.PickerDialog
import app.login.AppExitHelper
import app.net.ApiClient
import app.util.Logger
import com.sc.clgg.R
import com.sc.clgg.activity.etc.opencard.InfoCertificationNewActivity
import com.sc.clgg.bean.BaseWebInstallBean
import com.sc.clgg.bean.CarModel
import com.sc.clgg.bean.PickerBean
import com.sc.clgg.bean.WebInstallBean
import com.xiaoxiaoying.recyclerarrayadapter.listener.OnItemClickListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 功能：安装网点信息
 */
class SiteInstallFragment : Fragment(),OnItemClickListener<CarModel> {

    /**
     * Created in onViewCreated only when a context exists; while it is null every adapter call in
     * this class is skipped.
     */
    private var adapter: CarModelAdapter? = null

    /**
     * Holds the most recently enqueued site request; each queryWebSites call replaces it.
     */
    private var webSiteCall: Call<BaseWebInstallBean>? = null

    /**
     * Passed by reference as row 0's selectArray, so that row sees whatever this list holds.
     */
    private val pickerList = ArrayList<PickerBean>()

    //已安装业务实体类集合
    private var infoList = ArrayList<CarModel>()

    private fun initData(){
        AppExitHelper.log("进入初始化方法")
        //安装网点名称集合
        val arrayTitle = resources.getStringArray(R.array.site_install_array)
        //安装网点提示信息集合
        val arrayHint = resources.getStringArray(R.array.site_install_hint_array)
        // Position counter for the title array; it also indexes arrayHint, which must be at least
        // as long as arrayTitle or arrayHint[i] throws.
        var i = 0
        arrayTitle.forEach(){
             val data = CarModel().apply {
                title = it ?: ""
                // Per index: row 0 gets itemType 5 (site picker), row 6 gets 7 (expand toggle)
                // with top set, every other row gets 3, and rows 5 and 6 have no divider.
                hasDivider =  i != 5 && i !=6
                top =  i == 6
                itemType = if(i == 0) 5 else if(i == 6) 7 else 3
                // infoList is already appended below, so the expand row starts expanded.
                if(i == 6) rotation_angle = 180
                if(i == 0){
                    selectArray = pickerList
                    AppExitHelper.log("控件下拉内容绑定完成：$it")
                }

            }
            //提示内容绑定
             data.hint = arrayHint[i]
            i++
            adapter?.add(data)
        }
        // The details rows follow the title rows, so they start at the index equal to the title
        // count.
        adapter?.addAll(infoList)
    }

    private fun queryWebSites(){
        AppExitHelper.log("进入网点信息查询方法")
        // Requests are only made for this host type, matching fillSiteInfo's cast of the context
        // to it.
        if(activity !is InfoCertificationNewActivity) return

        webSiteCall = ApiClient().getWebInstallCall()
        webSiteCall?.enqueue(object : Callback<BaseWebInstallBean> {
            override fun onFailure(call: Call<BaseWebInstallBean>, t: Throwable) {
            }

            override fun onResponse(call: Call<BaseWebInstallBean>, response: Response<BaseWebInstallBean>) {
                try {
                    val body = response.body()
                    // A null body or a success value other than true leaves the form unchanged;
                    // exceptions thrown while filling are logged instead of escaping the callback.
                    if(body?.success == true){
                        fillSiteInfo(body.installWebsites)
                    }
                }catch (e: Exception){
                    Logger.logException(e)
                }
            }
        })
    }

    /**
     * Copies the values of rows 0 to 5, in order, into certificationInfo's simpleName, allName,
     * linkMan, linkPhone, telphone and installAddress; nothing happens unless the context is
     * InfoCertificationNewActivity, and a null certificationInfo gets no fields written.
     */
    fun saveCertificationInfo(){
        if(context !is InfoCertificationNewActivity) return

        (context as InfoCertificationNewActivity).certificationInfo?.apply {
            val item = adapter?.getItem(0)
            val value = item?.value
            simpleName = value
        }
        (context as InfoCertificationNewActivity).certificationInfo?.apply {
            val item = adapter?.getItem(1)
            allName = item?.value
        }
        (context as InfoCertificationNewActivity).certificationInfo?.apply {
            val item = adapter?.getItem(2)
            linkMan = item?.value
        }
        (context as InfoCertificationNewActivity).certificationInfo?.apply {
            val item = adapter?.getItem(3)
            linkPhone = item?.value
        }
        (context as InfoCertificationNewActivity).certificationInfo?.apply {
            val item = adapter?.getItem(4)
            telphone = item?.value
        }
        (context as InfoCertificationNewActivity).certificationInfo?.apply {
            val item = adapter?.getItem(5)
            installAddress = item?.value
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_installation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if(activity is InfoCertificationNewActivity){
            // Must be set before initData runs, because initData appends these objects and the
            // expand toggle later adds and removes the same ones.
            infoList = (activity as InfoCertificationNewActivity).getInfoDetails()
        }

        // Without a context no adapter is made and the method returns before the list is bound or
        // filled.
        context?.let { it ->
            adapter = CarModelAdapter(it)
            adapter?.setOnItemClickListener(this)
        } ?: return
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter

        initData()
    }

    override fun onItemClick(item: CarModel?, view: View) {
        // Rows with isEdit false ignore clicks; after a site is picked, row 0 is the only one of
        // the first six still editable.
        if(item == null  || !item.isEdit) return
        view.requestFocus()
        when(item.itemType){
            5 -> {
                //查询安装网点信息
                this.queryWebSites()
            }
            7-> {
                //展开收起最近已安装业务
                var a = 0
                // Angle 0 means collapsed: the details are appended and the angle set to 180;
                // otherwise each infoList entry is removed and the angle returns to 0.
                if(item.rotation_angle == 0){
                    adapter?.addAll(infoList)
                    a = 180
                }else{
                    infoList.forEach {
                        adapter?.remove(it)
                    }
                }
                item.rotation_angle  =  a
                adapter?.notifyItemChanged(4)
            }
        }
    }

    /**
     * 设置安装网点信息
     * @param list 安装网点信息实体类集合
     * @return 无
     */
    private fun fillSiteInfo(list: List<WebInstallBean>?){
        val ctx = context
        if(list == null || ctx !is Activity) return


        // Copying simpleName into name gives each entry its short name under name before the list
        // goes to the dialog.
        list.forEach {
            it.name = it.simpleName
        }

        //弹出安装网点信息选择窗口
        val picker = PickerDialog()
        // The callback's position indexes the same list; choosing position 2, for example, puts
        // list[2].simpleName in row 0 and list[2].address in row 5.
        picker.show(ctx, list,false){
            position, _, _, _ ->
            val webInfo = list[position]
            adapter?.data?.forEachIndexed {index, carModel ->

                carModel.run {
                    //只处理前六项网点信息
                    if(index > 5) return@run
                    //按位置填充网点信息
                    this.value = when(index){
                        // A null field becomes a single space rather than null.
                        0 -> if(webInfo.simpleName != null) webInfo.simpleName else " "
                        1 -> if(webInfo.allName != null) webInfo.allName else " "
                        2 -> if(webInfo.linkMan != null) webInfo.linkMan else " "
                        3 -> if(webInfo.linkPhone != null) webInfo.linkPhone else " "
                        4 -> if(webInfo.telphone != null) webInfo.telphone else " "
                        5 -> if(webInfo.address != null) webInfo.address else " "
                        else -> " "
                    }

                    // Province, city and county are copied only when the site has a non-empty
                    // address; this runs once per filled row with the same values, and the cast
                    // assumes the host is InfoCertificationNewActivity.
                    if(!TextUtils.isEmpty(webInfo.address)){
                        (context as InfoCertificationNewActivity).certificationInfo?.apply {
                            province = webInfo.province
                        }
                        (context as InfoCertificationNewActivity).certificationInfo?.apply {
                            city = webInfo.city
                        }
                        (context as InfoCertificationNewActivity).certificationInfo?.apply {
                            county = webInfo.county
                        }
                    }
                    // Only row 0 stays editable so another site can be picked; rows past index 5
                    // returned early and keep their own isEdit.
                    this.isEdit = index == 0
                }
            }
            // Only the six rows filled above are redrawn.
            adapter?.notifyItemChanged(0)
            adapter?.notifyItemChanged(1)
            adapter?.notifyItemChanged(2)
            adapter?.notifyItemChanged(3)
            adapter?.notifyItemChanged(4)
            adapter?.notifyItemChanged(5)
        }
    }
}
