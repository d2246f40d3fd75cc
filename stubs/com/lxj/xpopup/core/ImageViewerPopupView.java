// Stand-in for XPopup (not served by the registry): shows one image, loaded by the given loader; a tap closes it.
package com.lxj.xpopup.core;

import android.content.Context;
import android.widget.ImageView;

import com.lxj.xpopup.interfaces.XPopupImageLoader;

public class ImageViewerPopupView extends BasePopupView {
    protected ImageView srcView;
    protected Object url;
    protected XPopupImageLoader imageLoader;

    public ImageViewerPopupView(Context context) { super(context); }

    public ImageViewerPopupView setSingleSrcView(ImageView srcView, Object url) {
        this.srcView = srcView;
        this.url = url;
        return this;
    }

    public ImageViewerPopupView setXPopupImageLoader(XPopupImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    @Override
    protected void onCreate() {
        // A plain ImageView with no zoom and no animation from srcView, both of which XPopup's
        // viewer has.
        ImageView image = new ImageView(getContext());
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        image.setOnClickListener(v -> dismiss());
        if (imageLoader != null) imageLoader.loadImage(0, url, image);
    }
}
