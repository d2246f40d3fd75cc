// Stand-in for RecyclerArrayAdapter (not served by the registry): the default paging footer: a progress spinner shown while a page loads.
package com.xiaoxiaoying.recyclerarrayadapter.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SimpleFooter extends LoadingFooter {
    private final FrameLayout footerView;
    private final ProgressBar progress;
    private State state = State.Idle;

    public SimpleFooter(Context context) {
        footerView = new FrameLayout(context);
        progress = new ProgressBar(context);
        footerView.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setState(State.Idle);
    }

    @Override
    public State getState() { return state; }

    @Override
    public void setState(State state) {
        this.state = state;
        progress.setVisibility(state == State.Loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getFooterView() { return footerView; }
}
