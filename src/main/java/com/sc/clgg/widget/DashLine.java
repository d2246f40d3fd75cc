/*
 * Draws one dashed horizontal line through the vertical middle of the view. Every constructor
 * builds an anti-aliased paint with a 10px-on, 5px-off dash pattern and gives the view a software
 * layer with that paint. Only the two-argument constructor, the one used for XML inflation, reads
 * a color attribute; the others keep the paint's default color.
 */
package com.sc.clgg.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.sc.clgg.R;

public class DashLine extends View {
    public Paint paint;

    public DashLine(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Intervals are 10px drawn then 5px gap, starting at phase 0.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{10, 5}, 0);
        paint.setPathEffect(dashPathEffect);
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
    }

    public DashLine(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{10, 5}, 0);
        paint.setPathEffect(dashPathEffect);

        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.DashLine);
        try {
            // Index 0 of the DashLine styleable; black when the attribute is absent.
            int strokeColor = typedArray.getColor(0, Color.BLACK);
            paint.setColor(strokeColor);
        }finally {
            // Recycled in finally so the TypedArray is released even if reading the color throws.
            typedArray.recycle();
        }
    }

    public DashLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{10, 5}, 0);
        paint.setPathEffect(dashPathEffect);
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);

    }



    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division picks the middle row: a height of 5 draws at y=2; with no stroke width
        // set the line is a hairline.
        canvas.drawLine(0, getMeasuredHeight() / 2, getMeasuredWidth(), getMeasuredHeight() / 2, paint);
    }
}
