package app.ui.fragment

import android.content.Intent
import android.text.TextUtils
import android.view.View
import app.adapter.HomeBannerAdapter
import app.login.AdvertUtil
import app.login.DeepLinkRouter
import app.login.PageRouter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sc.clgg.activity.PosterActivity
import com.sc.clgg.activity.WebActivity
import com.sc.clgg.bean.AdverTData
import com.sc.clgg.bean.UserApp
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.listener.OnPageChangeListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Gson needs a subclass of TypeToken to keep the generic element type, which is erased at runtime.
 */
private class UserAppListToken : TypeToken<List<UserApp>>()

private class UserAppArrayListToken : TypeToken<ArrayList<UserApp>>()

/** Fills the home banner with the advert images and routes banner clicks. */
internal class HomeBannerCallback(private val fragment: HomeFragment) : Callback<AdverTData> {

    /**
     * A missing body or success == false leaves the banner untouched, and so does onFailure.
     */
    override fun onResponse(call: Call<AdverTData>, response: Response<AdverTData>) {
        val data = response.body()
        if (data != null && data.success) {
            val list = ArrayList<String>()
            if (data.data != null && data.data?.size != 0) {
                for (i in 0..data.data!!.size - 1) {
                    // A null imageUrl becomes "" so that the image list keeps the same indices as
                    // data.data, which the click listener relies on.
                    list.add(data.data!![i].imageUrl ?: "")
                }
                fragment.banner.setAdapter(HomeBannerAdapter(list))
                    .setIndicator(CircleIndicator(fragment.activity))
                    .isAutoLoop(true)
                    .start()
                // Kind 2 is reported for the current page on load and on every page change; clicks
                // report kind 1.
                AdvertUtil().report(data, fragment.bannerPosition, 2)
                // The whole response is cached as JSON under "homeBanner".
                fragment.aCache?.put("homeBanner", Gson().toJson(data).toString())
                fragment.banner.addOnPageChangeListener(object : OnPageChangeListener {
                    override fun onPageSelected(position: Int) {
                        fragment.bannerPosition = position
                        AdvertUtil().report(data, fragment.bannerPosition, 2)
                    }

                    override fun onPageScrollStateChanged(state: Int) {}

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                })
                fragment.banner.setOnBannerListener(OnBannerListener<String> { _, position ->
                    AdvertUtil().report(data, position, 1)
                    // A null type throws here, after the click has already been reported.
                    val link = AdvertUtil().getJumpLink(data.data!![position].type!!, data, position)
                    // With an empty link the click is still reported, but nothing is opened.
                    if (TextUtils.isEmpty(link)) {
                        return@OnBannerListener
                    }
                    when (data.data!![position].type) {
                        3, 4 -> DeepLinkRouter().open(fragment.activity, link)
                        // A non-empty poster image goes to PosterActivity with the link as its
                        // path. Otherwise a link such as "mp-link/pages/a" opens "pages/a" through
                        // DeepLinkRouter, and any other link opens in WebActivity.
                        5 -> {
                            val imageUrl = data.data!![position].typeH5link?.imageUrl
                            if (TextUtils.isEmpty(imageUrl)) {
                                if (link.startsWith("mp-link/")) {
                                    val path = link.substringAfter("mp-link/")
                                    DeepLinkRouter().open(fragment.requireActivity(), path)
                                } else {
                                    fragment.startActivity(
                                        Intent(fragment.requireActivity(), WebActivity::class.java)
                                            .putExtra("hideTitle", true)
                                            .putExtra("url", link)
                                    )
                                }
                            } else {
                                fragment.startActivity(
                                    Intent(fragment.requireActivity(), PosterActivity::class.java)
                                        .putExtra("imgUrl", imageUrl)
                                        .putExtra("path", link)
                                )
                            }
                        }
                        // Any other type is ignored.
                        6 -> PageRouter().open(fragment.activity, link, 0, "")
                    }
                })
                // Returning here keeps the banner visible; only a successful response with an
                // empty list reaches the hide below.
                return
            }
            fragment.banner.visibility = View.GONE
        }
    }

    override fun onFailure(call: Call<AdverTData>, t: Throwable) {
    }
}
