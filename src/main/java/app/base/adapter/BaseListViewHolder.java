/*
 * Base holder for list rows bound by BaseListAdapter. It gives subclasses the host activity, their
 * data position and helpers to start screens and show toasts, and each holder keeps a single
 * Intent for its launches.
 */
package app.base.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.common.UiUtils;

/**
 * The adapter sets activity, adapter and dataPos on each holder. Subclasses override bind, which
 * does nothing by default.
 */
public abstract class BaseListViewHolder<T> extends RecyclerView.ViewHolder {
    public Intent intent;
    public Activity activity;
    public BaseListAdapter adapter;
    public int dataPos;

    public BaseListViewHolder(View itemView) {
        super(itemView);
    }

    public void setActivity(Activity mActivity) {
        this.activity = mActivity;
    }

    public View getView(int id) {
        return itemView.findViewById(id);
    }

    public View getView() {
        return itemView;
    }

    public void bind(T data) {}

    /**
     * Without an activity, the launch is skipped without notice.
     */
    public void gotoActivity(Class c) {
        if (activity != null) {
            Intent intent = getIntent(c);
            activity.startActivity(intent);
        }
    }

    /**
     * One Intent per holder is reused, so extras from an earlier launch stay on it.
     */
    public Intent getIntent(Class c) {
        if (this.intent == null) {
            intent = new Intent();
        }
        this.intent.setClass(getActivity(), c);
        return this.intent;
    }

    public Activity getActivity() {
        return activity;
    }

    public void showTips(String msg) {
        // Without an activity, no toast is shown.
        if (this.activity != null) {
            UiUtils.showToast(this.activity, msg);
        }
    }

    public int getDataPos() {
        return dataPos;
    }

    /**
     * Set by the adapter on bind; a subclass reads it back to know which data item the row shows.
     */
    public void setDataPos(int dataPos) {
        this.dataPos = dataPos;
    }

    public void setAdapter(BaseListAdapter baseListAdapter) {
        this.adapter = baseListAdapter;
    }

    public BaseListAdapter getAdapter() {
        return adapter;
    }
}
