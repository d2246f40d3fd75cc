// Stand-in for RecyclerArrayAdapter (not served by the registry): the paging footer and its state.
package com.xiaoxiaoying.recyclerarrayadapter.widget;

import android.view.View;

public abstract class LoadingFooter {
    public enum State { Idle, TheEnd, Loading, Error }

    public abstract State getState();

    public void setState(State state) {
    }

    public abstract View getFooterView();
}
