/*
 * Turns off swiping while keeping paging from code through setCurrentItem.
 */
package com.sc.clgg.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/** A ViewPager that does not page by swiping; only code changes its page. */
class NotSlideViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    /**
     * Never intercepting leaves touches to the child views.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = false

    /**
     * Not consuming a touch lets it go back to the parent, so a swipe never drags a page.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean = false
}
