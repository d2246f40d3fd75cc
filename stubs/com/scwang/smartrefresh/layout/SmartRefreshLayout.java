// Stand-in for SmartRefreshLayout 1.x (not served by the registry): a FrameLayout that keeps the listeners and the refresh/load state; there is no pull gesture, autoRefresh()/autoLoadMore() start a refresh or a load.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    protected OnRefreshListener mRefreshListener;
    protected OnLoadMoreListener mLoadMoreListener;
    protected boolean mEnableLoadMore = true;
    /**
     * This flag is only stored: no load starts on scrolling here, while SmartRefreshLayout loads
     * more when the list reaches its end.
     */
    protected boolean mEnableAutoLoadMore = true;
    protected boolean mRefreshing;
    protected boolean mLoading;
    protected boolean mFooterNoMoreData;

    public SmartRefreshLayout(Context context) { super(context); }

    public SmartRefreshLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() { return finishRefresh(true); }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        mRefreshing = false;
        mFooterNoMoreData = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() { return finishLoadMore(true); }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        mLoading = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        mLoading = false;
        mFooterNoMoreData = true;
        return this;
    }

    @Override
    public RefreshLayout closeHeaderOrFooter() {
        return mRefreshing ? finishRefresh() : finishLoadMore();
    }

    @Override
    public boolean autoRefresh() {
        // The listener runs at once, before this returns, while SmartRefreshLayout first animates
        // the header open and calls it afterwards.
        if (mRefreshing || mLoading) return false;
        mRefreshing = true;
        if (mRefreshListener != null) mRefreshListener.onRefresh(this);
        return true;
    }

    @Override
    public boolean autoLoadMore() {
        if (mRefreshing || mLoading || !mEnableLoadMore || mFooterNoMoreData) return false;
        mLoading = true;
        if (mLoadMoreListener != null) mLoadMoreListener.onLoadMore(this);
        return true;
    }

    @Override
    public boolean isRefreshing() { return mRefreshing; }

    @Override
    public boolean isLoading() { return mLoading; }
}
