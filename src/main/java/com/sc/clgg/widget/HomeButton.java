/*
 * Button container that shrinks on press, grows back on release and calls its listener after a
 * short delay. A DOWN event posts a scale-down to 90% around the center; an UP event posts the
 * scale back to full size 50ms later, and both animations keep their end state. Each constructor
 * registers a click listener that posts the listener's onClick after a delay: 250ms from the
 * one-argument constructor, 200ms from the two-argument one. handler is created on first use and
 * shared by the animations and the delayed clicks.
 */
package com.sc.clgg.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

public class HomeButton extends LinearLayout {

    public interface HomeButtonClickListener {
        void onClick(View view);
    }

    /**
     * Set through setHomeButtonOnClickListener; while it is null, clicks post nothing.
     */
    public HomeButtonClickListener listener;
    /**
     * Built with new Handler(), so posted work runs on the looper of the thread that first needed
     * it, normally the UI thread during touch handling.
     */
    public Handler handler;


    public HomeButton(Context context) {
        super(context);
        setOnClickListener(view -> {
            if (listener != null) {
                if (handler == null) handler = new Handler();
                handler.postDelayed(() -> {
                    listener.onClick(view);
                }, 250);
            }
        });
    }

    public HomeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(view -> {
            if (listener != null) {
                if (handler == null) handler = new Handler();
                handler.postDelayed(() -> {
                    listener.onClick(view);
                }, 200);
            }
        });
    }


    private void animatePress(final LinearLayout layout) {
        if (handler == null) handler = new Handler();
        // Scales from 100% to 90% in both axes around the view's center (0.5 of its own width and
        // height).
        Animation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(150);
        // Keeps the view at 90% after 150ms until the release animation replaces it.
        scaleAnimation.setFillAfter(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                layout.startAnimation(scaleAnimation);

            }
        });
    }

    private void animateRelease(final LinearLayout layout) {
        if (handler == null) handler = new Handler();
        Animation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(150);
        scaleAnimation.setFillAfter(true); // 保持最终状态
        // The release starts 50ms after UP and takes 150ms, so the view is back to full size about
        // 200ms after the finger lifts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layout.startAnimation(scaleAnimation); // 开始缩放动画
            }
        }, 50);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only DOWN and UP start animations; other actions only reach super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            animatePress(this); // 开始按下动画
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            animateRelease(this); // 结束按下动画
        }
        // super keeps normal handling, so the click listener set in the constructor still fires on
        // UP.
        return super.onTouchEvent(event);
    }

    public void setHomeButtonOnClickListener(HomeButtonClickListener listener) {
        this.listener = listener;
    }


}
