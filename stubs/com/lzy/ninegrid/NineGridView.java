// Stand-in for NineGridView (not served by the registry): holds the image loader the app registers for grid images.
package com.lzy.ninegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class NineGridView extends FrameLayout {
    private static ImageLoader mImageLoader;

    /**
     * Lays out no images, while NineGridView fills a grid from its adapter.
     */
    public NineGridView(Context context, AttributeSet attrs) { super(context, attrs); }

    public static void setImageLoader(ImageLoader imageLoader) { mImageLoader = imageLoader; }

    public static ImageLoader getImageLoader() { return mImageLoader; }

    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url);

        Bitmap getCacheImage(String url);
    }
}
