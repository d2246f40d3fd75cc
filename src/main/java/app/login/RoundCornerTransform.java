/*
 * Glide calls transform with the target size; the image is centre-cropped to it, then painted
 * through a bitmap shader into a pooled ARGB bitmap as a rounded rectangle. Corners turned off by
 * setCorners are then painted back as squares with the same shader. updateDiskCacheKey folds the
 * radius and the four flags into the cache key, so images with different corners are cached apart.
 */
package app.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/** Glide transformation: centre-crops the image and rounds the chosen corners by a radius in pixels. */
public class RoundCornerTransform extends BitmapTransformation {
    private final float radius;
    /**
     * All four corners round unless setCorners is called, and the flags are read both while
     * drawing and in the cache key, so set them before Glide uses the transform.
     */
    private boolean topLeft = true, topRight = true, bottomLeft = true, bottomRight = true;

    /**
     * context is not kept; radius is in pixels of the cropped bitmap, not dp.
     */
    public RoundCornerTransform(Context context, float radius) {
        this.radius = radius;
    }

    public void setCorners(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader bitmap is exactly the canvas size, so CLAMP never stretches an edge.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float w = source.getWidth(), h = source.getHeight();
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        // square off the corners that stay sharp
        if (!topLeft) canvas.drawRect(0, 0, radius, radius, paint);
        // Example: w=200, radius=16 paints the square from x=184 to 200 and y=0 to 16 with the
        // image itself, hiding the rounded top-right corner.
        if (!topRight) canvas.drawRect(w - radius, 0, w, radius, paint);
        if (!bottomLeft) canvas.drawRect(0, h - radius, radius, h, paint);
        if (!bottomRight) canvas.drawRect(w - radius, h - radius, w, h, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Example: radius 16 with only topLeft off gives
        // "RoundCornerTransform16.0falsetruetruetrue".
        messageDigest.update(("RoundCornerTransform" + radius + topLeft + topRight + bottomLeft + bottomRight).getBytes());
    }
}
