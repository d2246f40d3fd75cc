/*
 * Wraps CarModelAdapter for the vehicle form: it sets the photo tap listener at construction and
 * exposes setOnItemClickListener under another name for row taps.
 */
package com.sc.clgg.adapter

import android.app.Activity
import app.adapter.CarModelAdapter
import com.sc.clgg.bean.CarModel
import com.xiaoxiaoying.recyclerarrayadapter.listener.OnItemClickListener

/** The vehicle form: photo taps go to [photoListener], row taps to the listener set with setItemClickListener. */
class CarAdapter(activity: Activity, photoListener: OnItemClickListener<CarModel>) : CarModelAdapter(activity) {
    init {
        photoClickListener = photoListener
    }

    fun setItemClickListener(listener: OnItemClickListener<CarModel>) = setOnItemClickListener(listener)
}
