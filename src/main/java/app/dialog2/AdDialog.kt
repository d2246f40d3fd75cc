/*
 * Shows an image ad in an AlertDialog that is already on screen once constructed; showAd then
 * loads the picture with Glide and registers the listener. Tapping the image or the close icon
 * always dismisses the dialog before calling onAdClick or onClose, so listeners never dismiss it
 * themselves.
 */
package app.dialog2

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.sc.clgg.R

class AdDialog constructor(context: Context) {

    private var listener: OnClickListener? = null

    private var imageUrl = ""

    private var linkUrl = ""

    private var dialog: AlertDialog

    private var adImage: ImageView

    private var closeButton: ImageView


    /**
     * Showing before setContentView matters: AlertDialog installs its own content on first show,
     * which would replace a view set earlier.
     */
    init {
        //实例化dialog
        dialog = AlertDialog.Builder(context).create()
        //显示dialog
        dialog.show()
        //装载dialog布局
        val view = LayoutInflater.from(context).inflate(R.layout.layout_ad, null)
        //图片
        adImage = view.findViewById(R.id.iv_ad_show)
        //关闭
        closeButton = view.findViewById(R.id.iv_ad_close)
        //关闭按钮监听
        closeButton.setOnClickListener {
            dialog.dismiss()
            listener?.onClose()
        }
        adImage.setOnClickListener {
            dialog.dismiss()
            listener?.onAdClick()
        }
        dialog.setContentView(view)

    }

    /**
     * 设置广告图片和链接
     * @param layoutImg 图片地址
     * @param listener 点击事件
     */
    fun showAd(
        layoutImg: String, layoutLink: String,
        listener: OnClickListener? = null
    ) {
        imageUrl = layoutImg
        linkUrl = layoutLink
        // Replaces any earlier listener; with null, taps only dismiss the dialog.
        this.listener = listener
        Glide.with(adImage).load(imageUrl).into(adImage)
    }


    /**
     * 显示
     */
    fun show() {
        dialog.show()
    }

    interface OnClickListener {
        /**
         * 关闭广告
         */
        fun onClose()

        /**
         * 广告点击事件
         */
        fun onAdClick()
    }

}
