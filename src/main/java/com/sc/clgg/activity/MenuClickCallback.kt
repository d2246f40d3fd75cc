/*
 * Singleton that receives menu-button clicks from the uni-app mini-program SDK and switches on the
 * clicked item's code; TestActivity registers it.
 */
package com.sc.clgg.activity

import io.dcloud.feature.sdk.Interface.IMenuButtonClickCallBack

object MenuClickCallback : IMenuButtonClickCallBack {
    override fun onClick(type: String?, code: String?) {
        when(code){
            "gy" -> {
            }
        }
    }
}
