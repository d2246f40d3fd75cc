/*
 * Holds one Banner LiveData per ViewModel, created lazily on the first getBanner call and returned
 * unchanged afterwards.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sc.clgg.bean.Banner

class BannerViewModel : ViewModel() {

    private lateinit var banner: MutableLiveData<Banner>


    fun getBanner(): MutableLiveData<Banner> {
        if (!::banner.isInitialized) {
            banner = MutableLiveData<Banner>()
        }
        return banner
    }

}
