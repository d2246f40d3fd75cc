/*
 * Fills a ViewFlipper from a list of views, gives each view a click handler that carries its list
 * index, and flips between them on a timer when there are two or more views.
 */
package com.sc.clgg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * Rolls its item views upwards one after another; a tap on an item reports its position.
 */
public class UpRollView extends ViewFlipper {
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public UpRollView(Context context) {
        super(context);
    }

    public UpRollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setViews(List<View> views) {
        // Stopping and clearing first means each call replaces the earlier set of views instead of
        // adding to it.
        stopFlipping();
        removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            // A copy is taken per pass for the lambda. The listener is read when the click
            // happens, so setting it after setViews still works.
            final int position = i;
            View view = views.get(i);
            view.setOnClickListener(v -> {
                if (listener != null) listener.onItemClick(position, v);
            });
            addView(view);
        }
        // With zero or one view, flipping stays stopped. The view flips every 3000 ms with the
        // platform fade in and fade out animations.
        if (views.size() > 1) {
            setFlipInterval(3000);
            setInAnimation(getContext(), android.R.anim.fade_in);
            setOutAnimation(getContext(), android.R.anim.fade_out);
            startFlipping();
        }
    }
}
