/*
 * Draws a bitmap through a Matrix and lets the user pan it with one finger and pinch-zoom it with
 * two. onTouchEvent turns events into a mode plus offsets or a scale, then calls invalidate;
 * onDraw picks a draw routine by mode, rebuilds the matrix, and writes the resulting translation
 * and drawn size back into shared fields. Those fields bound the next drag and zoom. The view size
 * comes from onLayout. The fit scale found by drawFit is the zoom floor, and four times it is the
 * ceiling.
 */
package com.sc.clgg.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * @类描述： 实现双指缩放，拖动
 */
public class ZoomImageView extends View {

    /**
     * mode starts at MODE_FIT and is changed only by onTouchEvent; MODE_ZOOM_IN and MODE_ZOOM_OUT
     * are drawn the same way and differ only in which scale limit gates the change.
     */
    public static final int MODE_FIT = 1;//适应屏幕
    public static final int MODE_ZOOM_IN = 2;//放大
    public static final int MODE_ZOOM_OUT = 3;//缩小
    public static final int MODE_DRAG = 4;//拖动

    //屏幕宽度
    public int viewWidth;
    //屏幕高度
    public int viewHeight;
    //图片的宽度
    public float imageWidth;
    //图片的高度
    public float imageHeight;
    //缩放系数，用于缩放矩阵
    public float scale;
    //基准的缩放系数，用于双指缩放时判断变化趋势
    public float baseScale;
    /**
     * Reset and rebuilt on each fit, zoom or drag draw; an unknown mode draws with whatever the
     * matrix last held.
     */
    public Matrix matrix = new Matrix();
    public Bitmap bitmap;
    //双指中点坐标
    public float midX, midY;
    //平移的距离
    public float transX;
    public float transY;
    //上次的双指距离
    public double lastDistance;
    //单指移动时的上次坐标
    public float lastX = -1;
    public float lastY = -1;
    //两次触摸的位置差
    public float dx;
    public float dy;
    //当前是处于适应屏幕或放大状态
    public int mode = 1;
    /**
     * New finger distance divided by the previous one for the current pinch step; drawZoom uses it
     * to keep the image point under the finger midpoint in place.
     */
    public float scaleRatio;


    /**
     * Only the XML-inflation constructor exists, and the bitmap arrives later through
     * setImageBitmap.
     */
    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 适应屏幕模式
     * 图片的某一条边和屏幕重合
     */
    private void drawFit(Canvas canvas) {
        // Recomputes the fit on every draw while in fit mode and resets both scale and baseScale,
        // so the zoom limits in onTouchEvent follow the current bitmap and view size.
        if (bitmap == null) {
            return;
        }
        matrix.reset();
        int bmpW = bitmap.getWidth();
        int bmpH = bitmap.getHeight();
        if (bmpW <= viewWidth && bmpH <= viewHeight) {
            //x和y方向都无需缩放，居中显示即可
            float dx = (viewWidth - bitmap.getWidth()) / 2.0f;
            // Example: a 400x300 bitmap in a 1080x1920 view is not scaled and is shifted by dx =
            // 340, dy = 810.
            float dy = (viewHeight - bitmap.getHeight()) / 2.0f;
            matrix.postTranslate(dx, dy);
            transX = dx;
            transY = dy;
            scale = baseScale = 1;
            imageWidth = bmpW;
            imageHeight = bmpH;
        } else {
            // The axis with the larger overflow ratio decides the scale. For example, 2160x1440 in
            // 1080x1920 gives scale 0.5 and a 1080x720 image with dy = (1920 - 720) / 2 = 600.
            if ((long) bmpW * viewHeight > (long) bmpH * viewWidth) {
                //图片的宽度和屏幕重合（x方向缩放）  x:屏幕宽度 = bmpW:bmpH
                float scale = viewWidth * 1.0f / bmpW;
                // The ratio test above multiplies in long, so large bitmap and view sizes cannot
                // overflow int.
                matrix.postScale(scale, scale);
                //缩放后，计算平移y的距离
                float dy = (viewHeight - bmpH * scale) / 2;
                matrix.postTranslate(0, dy);
                transY = dy;
                this.scale = baseScale = scale;
            } else {
                //图片的高度和屏幕重合（y方向缩放）  x:y = bmpW:屏幕高度
                float scale = viewHeight * 1.0f / bmpH;
                matrix.postScale(scale, scale);
                //缩放后，计算平移x的距离
                float dx = (viewWidth - bmpW * scale) / 2;
                matrix.postTranslate(dx, 0);
                transX = dx;
                this.scale = baseScale = scale;
            }
            // Here scale is the field, because the locals were scoped to the branches above, and
            // it holds the fit scale just stored.
            imageWidth = bmpW * scale;
            imageHeight = bmpH * scale;
        }
        canvas.drawBitmap(bitmap, matrix, null);
    }

    /**
     * 单指移动
     */
    private void drawDrag(Canvas canvas) {
        // Adds the per-move offsets, which onTouchEvent has already zeroed at the edges, to the
        // stored translation at the current scale, and saves the sum so the next move starts from
        // it.
        if (bitmap == null) {
            return;
        }
        matrix.reset();
        float dragX = transX + dx;
        float dragY = transY + dy;
        matrix.postScale(scale, scale);
        matrix.postTranslate(dragX, dragY);
        transX = dragX;
        transY = dragY;
        canvas.drawBitmap(bitmap, matrix, null);
    }

    /**
     * 双指放大或缩小
     */
    private void drawZoom(Canvas canvas) {
        // scale has already been updated and clamped by onTouchEvent; this only works out where
        // the scaled image's top-left corner goes.
        if (bitmap == null) {
            return;
        }
        matrix.reset();
        matrix.postScale(scale, scale);
        float zoomImageWidth = bitmap.getWidth() * scale;
        float zoomImageHeight = bitmap.getHeight() * scale;
        //------------计算初始坐标-------------------
        float zoomX, zoomY;
        //如果缩放之前图片的宽度还小于屏幕宽度，则居中
        if (imageWidth < viewWidth) {
            // imageWidth is still the previous drawn width here, so an image that was narrower
            // than the view stays centred on that axis.
            zoomX = (viewWidth - zoomImageWidth) / 2;
        } else {
            //假如下一次的放大或缩小中心点坐标为当前位置在图片的相对位置，则这个初始坐标如下
            zoomX = scaleRatio * transX + (1 - scaleRatio) * midX;
            //若大于0，说明左侧显示屏幕之外
            if (zoomX > 0) {
                // These clamps keep the image edges at or beyond the view edges, so no empty strip
                // opens on either side while zoomed.
                zoomX = 0;
                //若(屏幕宽度 - 距离屏幕左上角x) > 缩放后尺寸，说明右侧显示屏幕之外
            } else if (viewWidth - zoomX > zoomImageWidth) {
                zoomX = viewWidth - zoomImageWidth;
            }
        }
        if (imageHeight < viewHeight) {
            zoomY = (viewHeight - zoomImageHeight) / 2;
        } else {
            // Same as horizontally: zoomY equals midY - scaleRatio * (midY - transY). For example,
            // transY -100, midY 500 and ratio 1.2 give -220, so the point under the fingers stays
            // put.
            zoomY = scaleRatio * transY + (1 - scaleRatio) * midY;
            if (zoomY > 0) {
                zoomY = 0;
            } else if (viewHeight - zoomY > zoomImageHeight) {
                zoomY = viewHeight - zoomImageHeight;
            }
        }
        //平移
        matrix.postTranslate(zoomX, zoomY);
        // Stored so the next drag or zoom starts from this position, and so onTouchEvent bounds
        // drags against the new drawn size.
        this.transX = zoomX;
        this.transY = zoomY;
        this.imageWidth = zoomImageWidth;
        this.imageHeight = zoomImageHeight;
        canvas.drawBitmap(bitmap, matrix, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (mode) {
            case MODE_FIT:
                drawFit(canvas);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, matrix, null);
                }
                break;
            case MODE_ZOOM_IN:
            case MODE_ZOOM_OUT:
                drawZoom(canvas);
                break;
            case MODE_DRAG:
                drawDrag(canvas);
                break;
            default:
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, matrix, null);
                }
                break;
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size is recorded only when the layout changed; drawFit and every edge check read these
        // values.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scale equals baseScale exactly only when not zoomed, because the clamp assigns baseScale
        // directly; then the parent may intercept, for example for a pager swipe.
        if (baseScale == scale) {
            //未放大时允许父View获得事件
            getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            //放大时禁止其他的Viewpager等滑动
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP:
                //单指和双指滑动重置
                if (event.getPointerCount() == 2) {
                    // When the second finger lifts, this event still reports two pointers;
                    // resetting makes the remaining finger's next move start fresh instead of
                    // jumping from the stale position.
                    lastX = -1;
                    lastY = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
                //重置坐标记录
                lastX = -1;
                lastY = -1;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                //单指移动
                if (event.getPointerCount() == 1) {
                    float x = event.getX();
                    float y = event.getY();
                    //为了解决上下拖动时的瞬间向下移动bug
                    if (lastX == -1 && lastY == -1) {
                        // On the first move after a reset, the last position is seeded with the
                        // current one, so this step has zero offset.
                        lastX = x;
                        lastY = y;
                    }
                    mode = MODE_DRAG;
                    dx = x - lastX;
                    dy = y - lastY;

                    // An offset that would pull an edge inside the view is zeroed, not shortened,
                    // so that axis does not move at all for this event.
                    if (transX + dx > 0) {
                        //若左侧超过屏幕，则移动距离为0
                        dx = 0;
                    } else if (viewWidth - (transX + dx) > imageWidth) {
                        //若右侧超过屏幕，移动距离为0
                        dx = 0;
                    }

                    if (transY + dy > 0) {
                        //若上面超过屏幕，则移动距离为0
                        dy = 0;
                    } else if (viewHeight - (transY + dy) > imageHeight) {
                        //若下面超过屏幕，移动距离为0
                        dy = 0;
                    }
                    //请求重新绘图
                    invalidate();
                    //记录上一次的位置
                    lastX = x;
                    lastY = y;
                    //双指缩放
                } else if (event.getPointerCount() == 2) {
                    //计算两指中点位置
                    calcMidpoint(event);
                    double distance = calcDistance(event);
                    // Direction comes from comparing with the previous distance; an equal distance
                    // counts as zoom out.
                    if (distance > lastDistance) {
                        mode = MODE_ZOOM_IN;
                    } else {
                        mode = MODE_ZOOM_OUT;
                    }
                    //在缩小或放大的时候就重绘
                    if ((mode == MODE_ZOOM_IN && scale < 4 * baseScale)
                            || (mode == MODE_ZOOM_OUT && scale > baseScale)) {
                        //计算缩放比例
                        scaleRatio = (float) (distance / lastDistance);
                        // Example: lastDistance 200 and distance 240 give ratio 1.2, so scale 1.0
                        // becomes 1.2; results outside baseScale to 4 * baseScale are clamped.
                        this.scale *= scaleRatio;
                        //最大放大4倍
                        if (scale > 4 * baseScale) {
                            scale = 4 * baseScale;
                            //最小按照自适应屏幕大小
                        } else if (scale < baseScale) {
                            scale = baseScale;
                        }
                        //请求重绘
                        invalidate();
                        //记录上次的缩放距离
                        lastDistance = distance;
                    }

                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                //多指按下 重置数据
                if (event.getPointerCount() == 2) {
                    // Sets the baseline distance when the second finger goes down, so the first
                    // pinch move gets a ratio against it.
                    lastDistance = calcDistance(event);
                }
                break;

        }
        // Every event is consumed so that this view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * 设置Bitmap
     */
    public void setImageBitmap(Bitmap bitmap) {
        // mode is left unchanged, so the new bitmap is fitted only if the view is still in fit
        // mode.
        this.bitmap = bitmap;
        //请求重新绘图
        invalidate();
    }

    /**
     * 计算两指距离
     */
    private double calcDistance(MotionEvent event) {
        // Only pointers 0 and 1 are used, so a third finger does not affect the distance.
        float width = Math.abs(event.getX(0) - event.getX(1));
        float height = Math.abs(event.getY(0) - event.getY(1));
        //勾股定理计算两指间的距离
        return Math.sqrt(width * width + height * height);
    }

    /**
     * 计算两指中点的坐标
     */
    private void calcMidpoint(MotionEvent event) {
        //第一个点的x坐标
        float oneX = event.getX(0);
        float oneY = event.getY(0);
        float twoX = event.getX(1);
        float twoY = event.getY(1);
        //两个坐标中点
        midX = (oneX + twoX) / 2;
        // The midpoint is in view coordinates, the same space as transX and transY, which drawZoom
        // mixes with it.
        midY = (oneY + twoY) / 2;
    }
}
