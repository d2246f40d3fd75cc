/*
 * Sizes a ViewPager to the height of the page shown at the current position and lets callers turn
 * swiping off. Callers register each page's view with addPageView under its index and call
 * updateHeightForPosition when the page changes. onMeasure then measures that page with unbounded
 * height, keeps the result in pageHeight and forces the pager to exactly that height. When
 * scrollable is false the pager neither intercepts drags nor reacts to them.
 */
package com.sc.clgg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 帮助ViewPager根据不同的内容自适应高度
 */

public class AutoHeightViewPager extends ViewPager {
    /**
     * Keys are page indices; the size() > position checks below take a view for position to exist
     * when pages are registered under indices 0 to size()-1.
     */
    public HashMap<Integer, View> pageViews;// 存放多个View，位置以索引建用
    /**
     * Height from the last measure of the current page; stays 0 until onMeasure has measured one.
     */
    public int pageHeight = 0;// 页面高度
    public int position;// 当前位置
    public boolean scrollable = true;
    public AutoHeightViewPager(@NonNull Context context) {
        super(context);
        pageViews = new LinkedHashMap<>();
    }


    public AutoHeightViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        pageViews = new LinkedHashMap<Integer, View>();
    }

    /**
     * Stores position for the next onMeasure; setLayoutParams requests a layout, and that measure
     * pass re-measures the page at the new position, so lp.height only carries the pageHeight from
     * the previous pass.
     */
    public void updateHeightForPosition(int position) {
        this.position = position;
        if (pageViews.size() > position) {
            // The cast requires the parent to be a LinearLayout; any other params type throws
            // ClassCastException.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pageHeight);
            } else {
                lp.height = pageHeight;
            }
            setLayoutParams(lp);
        }
    }

    public void addPageView(View v, int index) {
        pageViews.put(index, v);
    }


    /**
     * 注意Android默认的ViewPager是支持左右滑动的，
     * 外部在监听ViewPager时，可以在需要的页面（一般外部会对ViewPager的页改变进行监听），
     * 调用setScrollble方法，参数scrollable为是否可以滑动。
     */
    public void setScrollble(boolean scrollable) {
        this.scrollable = scrollable;

    }

    public boolean isScrollable() {
        return scrollable;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // DOWN goes to super so the pager records where the touch started. Later events are
        // intercepted only when scrolling is enabled and the pager detects a drag.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            super.onInterceptTouchEvent(ev);
            return false; // 不拦截 Down 事件
        }
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (pageViews.size() > position) {
            View view = pageViews.get(position);
            // UNSPECIFIED lets the page report its full content height, e.g. 600px even when the
            // pager was offered only 400px.
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED));
            int h = view.getMeasuredHeight();
            pageHeight = h;
        }
        // With no pages registered the incoming spec is used unchanged; otherwise the last
        // pageHeight is forced, even when position has no view and pageHeight was not refreshed.
        if (pageViews.size() != 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(pageHeight,
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns true without calling super, so events are consumed and no page drag can start.
        if (!scrollable) {
            return true;  // 拦截事件，不进行滑动
        }
        return super.onTouchEvent(ev);
    }
}
