/*
 * Shares touch gestures between this RecyclerView and a parent that could intercept them, such as
 * a ViewPager. On DOWN it asks the parent not to intercept; on each MOVE it compares the step
 * since the previous event and lets the parent intercept again once the horizontal step outweighs
 * the vertical one. lastX and lastY carry the previous event's position between calls.
 */
package com.sc.clgg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CustomRecyclerView extends RecyclerView {

    /**
     * Position of the previous event in this view's coordinates, truncated to whole pixels.
     */
    public int lastX;
    public int lastY;

    public CustomRecyclerView(@NonNull Context context) {
        super(context);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        int xPosition = (int) e.getX(); // 获取触摸事件的 x 坐标
        int yPosition = (int) e.getY(); // 获取触摸事件的 y 坐标


        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true); // 告诉父视图（如 ViewPager）不要拦截这些触摸事件
                break;
            case MotionEvent.ACTION_MOVE:
                int offsetX = xPosition - lastX; // 计算水平滑动的偏移量
                int offsetY = yPosition - lastY; // 计算垂直滑动的偏移量
                // From (100,200) to (130,210): offsetX 30 beats offsetY 10, so the parent may take
                // the gesture; nothing asks it to stop again until the next DOWN.
                if (Math.abs(offsetX) > Math.abs(offsetY)) { // 如果水平滑动的偏移量大于垂直滑动的偏移量，即为水平滑动
                    getParent().requestDisallowInterceptTouchEvent(false); // 允许父视图（如 ViewPager）拦截这些触摸事件
                }
                break;
            default:
                break;
        }
        // Updated after the switch for every action, so each MOVE is compared against the event
        // just before it, not against the DOWN.
        lastX = xPosition;
        lastY = yPosition;

        return super.dispatchTouchEvent(e);
    }
}
