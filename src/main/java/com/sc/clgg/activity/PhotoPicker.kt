package com.sc.clgg.activity

import android.content.Context
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.ImageEngine

/** Opens PictureSelector's album for up to [max] images; the picked ones come back to onActivityResult (CHOOSE_REQUEST). */
object PhotoPicker {
    @JvmStatic
    fun open(activity: AppCompatActivity, max: Int) {
        PictureSelector.create(activity).openGallery(SelectMimeType.ofImage()).setImageEngine(GlideEngine)
            .setMaxSelectNum(max).forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /** Loads the picker's thumbnails with Glide. */
    private object GlideEngine : ImageEngine {
        override fun loadImage(context: Context, url: String, imageView: ImageView) {
            Glide.with(context).load(url).into(imageView)
        }

        override fun loadImage(context: Context, imageView: ImageView, url: String, maxWidth: Int, maxHeight: Int) {
            Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView)
        }

        override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) = loadImage(context, url, imageView)
        override fun loadGridImage(context: Context, url: String, imageView: ImageView) = loadImage(context, url, imageView)
        override fun pauseRequests(context: Context) = Glide.with(context).pauseRequests()
        override fun resumeRequests(context: Context) = Glide.with(context).resumeRequests()
    }
}
