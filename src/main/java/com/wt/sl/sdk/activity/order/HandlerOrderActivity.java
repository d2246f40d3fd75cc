/*
 * Shows a paged order list for the plate number and applicant name passed in the launching intent,
 * with pull-to-refresh, load-more and a status filter. onCreate binds the views and the adapter.
 * onPostCreate checks the extras, hands them to the adapter, resets the HttpManager and
 * LoginManager state and asks the presenter for the first page. The presenter then drives the
 * screen through the view callbacks: attachData fills the list, setLoadMoreEnable turns paging on
 * or off, and the show*View methods keep exactly one of the four panels visible. Filter choices go
 * back to the presenter as a list of state codes.
 */
package com.wt.sl.sdk.activity.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.bean.order.HandleOrdersModel;
import com.wt.sl.sdk.core.MVPActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import app.order.adapter.OrderGroupAdapter;
import app.base.adapter.ViewStatus;
import app.base.HttpManager;
import app.common.LoginManager;
import app.common.UiUtils;
import app.ui.dialog.MessageDialog;
import app.ui.dialog.OnFilterConfirmListener;
import app.ui.dialog.OrderFilterDialog;
import app.order.list.OrderListContract;
import app.order.list.OrderListPresenter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆订单列表页面
 */
public class HandlerOrderActivity extends MVPActivity<OrderListContract.OrderListView, OrderListPresenter> implements OrderListContract.OrderListView, OnRefreshListener
        , OnLoadMoreListener, ViewStatus
{

    /**
     * Assigned in onCreate; the view callbacks below use them without null checks, so they rely on
     * onCreate having run first.
     */
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    /**
     * Four panels share one area: refreshLayout, emptyView, errorView and loadingView, and each
     * show*View method makes one of them VISIBLE and the other three GONE.
     */
    public View emptyView;
    public View errorView;
    public View retryButton;
    public View loadingView;

    /**
     * 订单列表适配器
     */
    public OrderGroupAdapter adapter;

    /**
     * 输入的车牌号码
     */
    public String plateNo;

    /**
     * 申请人姓名
     */
    public String name;


    @Override
    public int getLayoutId()
    {
        return R.layout.ac_handle_orders;
    }

    /**
     * Null until onPostCreate reads the "name" extra.
     */
    @Override
    public String getName()
    {
        return name;
    }

    /**
     * The dialog has only a confirm button and cannot be cancelled or dismissed by touching
     * outside, so the only way out is confirming, which closes the activity.
     */
    private void showMessageAndFinish(String msg)
    {
        MessageDialog dialog = new MessageDialog(getCurrActivity());
        dialog.setContent(msg);
        dialog.setShowCancel(false);
        dialog.setShowMiddle(false);
        dialog.setSureText("确定");
        dialog.setSureListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                dialog.dismiss();
                //退出界面
                currFinish();
            }
        });
        dialog.setCancelable(false);
        dialog.setTouchable(false);
        dialog.create();
        dialog.show();


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitleText("订单列表");

        refreshLayout = findViewById(R.id.swipe_refresh_holder);

        recyclerView = refreshLayout.findViewById(R.id.swipe_refresh_target);

        emptyView = findViewById(R.id.l_refresh_empty_holder);
        errorView = findViewById(R.id.l_refresh_error_holder);
        // Looked up inside errorView, so this is the retry button of the error panel itself.
        retryButton = errorView.findViewById(R.id.btn_refresh_error_retry);

        loadingView = findViewById(R.id.l_refresh_loading_holder);

        recyclerView.setFocusable(false);
        UiUtils.setupRecyclerView(getCurrActivity(), recyclerView, false, false);

        adapter = new OrderGroupAdapter(getCurrActivity());
        adapter.setViewStatus(this);
        recyclerView.setAdapter(adapter);

        // The casts pick which of the implemented listener interfaces each setter receives.
        refreshLayout.setOnRefreshListener((OnRefreshListener) this);
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) this);
        // With auto load-more on, reaching the bottom calls onLoadMore, but only while
        // setLoadMoreEnable has left paging enabled.
        refreshLayout.setEnableAutoLoadMore(true);

        retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The loading panel is shown first so the user sees progress while the presenter
                // repeats the first request.
                showLoadingView();
                getPresenter().refreshIfLoggedIn();
            }
        });

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout)
    {
        // Asks the presenter for the next page; the rows come back through attachData with
        // isFirstPage false and are appended.
        getPresenter().loadMore();
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Extras are read here rather than in onCreate so the adapter already exists for
        // setInputInfo; with no extras at all the method returns and no request is made.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
        {
            return;
        }
        plateNo = bundle.getString("plateNo");

        // The plate number is checked before the name, so a missing plate is reported even if the
        // name is missing too; either case stops before any request.
        if (TextUtils.isEmpty(plateNo))
        {
            showMessageAndFinish("车牌号码为空，不能发行");
            return;
        }
        name = bundle.getString("name");
        if (TextUtils.isEmpty(name))
        {
            showMessageAndFinish("申请人姓名为空，不能发行");
            return;
        }

        adapter.setInputInfo(plateNo, name);

        Log.d("etc_order", "三要素验证成功");

        // Both shared managers are reset, HTTP first and then login, before the presenter is asked
        // for data.
        HttpManager.getInstance().clear();

        LoginManager.getInstance().clearLoginInfo(getCurrActivity());

        getPresenter().refreshIfLoggedIn();

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout)
    {
        // A pull-down refresh asks the presenter for the list again from the first page.
        getPresenter().refresh();
    }

    @Override
    public void onTitleRightClick(View view)
    {
        super.onTitleRightClick(view);
        showFilterDialog();
    }

    /**
     * 过滤弹框
     */
    public OrderFilterDialog filterDialog;

    /**
     * 显示过滤框
     */
    private void showFilterDialog()
    {
        // The dialog and its listener are built on the first opening and reused afterwards.
        if (filterDialog == null)
        {
            filterDialog = new OrderFilterDialog(getCurrActivity());
            filterDialog.setFilterListener(new OnFilterConfirmListener()
            {
                @Override
                public void onStatusSelected(ArrayList<Integer> stateCodeList)
                {
                    filterDialog.dismiss();
                    // The dialog is closed before the selected codes are handed to the presenter.
                    getPresenter().setStateCodes(stateCodeList);
                }
            });
            // Anchored at the top, full width, as tall as its content.
            filterDialog.create(Gravity.TOP, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        filterDialog.show();
    }


    //==============================实现接口==============================


    @Override
    public String getPlateNumber()
    {
        return plateNo;
    }

    @Override
    public void attachData(@NonNull ArrayList<HandleOrdersModel> data, boolean isFirstPage)
    {
        // A first page clears old rows so a refresh replaces the list; later pages append.
        // Example: 10 rows then a 10-row next page gives 20, and a refresh returning 5 leaves 5.
        // Emptiness is judged on the whole adapter list, so an empty later page keeps the data
        // view.
        if (isFirstPage)
        {
            adapter.clearData();
        }
        adapter.add(data);
        if (UiUtils.isEmpty(adapter.getDataList()))
        {
            showEmptyView();
        }
        else
        {
            showDataView();
        }

    }


    @Override
    public void setLoadMoreEnable(boolean enable)
    {
        // Turns the footer paging on or off; onLoadMore only fires while it is on.
        refreshLayout.setEnableLoadMore(enable);
    }

    @Override
    public void showDataView()
    {
        // Each visibility is checked before it is set, so panels already in the wanted state are
        // left untouched.
        if (refreshLayout.getVisibility() != View.VISIBLE)
        {
            refreshLayout.setVisibility(View.VISIBLE);
        }
        if (loadingView.getVisibility() != View.GONE)
        {
            loadingView.setVisibility(View.GONE);
        }
        if (emptyView.getVisibility() != View.GONE)
        {
            emptyView.setVisibility(View.GONE);
        }
        if (errorView.getVisibility() != View.GONE)
        {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEmptyView()
    {
        if (refreshLayout.getVisibility() != View.GONE)
        {
            refreshLayout.setVisibility(View.GONE);
        }
        if (loadingView.getVisibility() != View.GONE)
        {
            loadingView.setVisibility(View.GONE);
        }
        if (emptyView.getVisibility() != View.VISIBLE)
        {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (errorView.getVisibility() != View.GONE)
        {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showErrorView()
    {
        if (refreshLayout.getVisibility() != View.GONE)
        {
            refreshLayout.setVisibility(View.GONE);
        }
        if (loadingView.getVisibility() != View.GONE)
        {
            loadingView.setVisibility(View.GONE);
        }
        if (emptyView.getVisibility() != View.GONE)
        {
            emptyView.setVisibility(View.GONE);
        }
        if (errorView.getVisibility() != View.VISIBLE)
        {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoadingView()
    {
        if (refreshLayout.getVisibility() != View.GONE)
        {
            refreshLayout.setVisibility(View.GONE);
        }
        if (loadingView.getVisibility() != View.VISIBLE)
        {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (emptyView.getVisibility() != View.GONE)
        {
            emptyView.setVisibility(View.GONE);
        }
        if (errorView.getVisibility() != View.GONE)
        {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void stopLoading()
    {
        // Ends whichever header or footer animation is running once a request finishes.
        refreshLayout.closeHeaderOrFooter();
    }

    @Override
    public void showCurrentDate(String date)
    {
        // Guarded because the adapter is only created in onCreate.
        if (adapter != null)
        {
            adapter.setCurrentDate(date);
        }

    }

    @Override
    public void showProgress()
    {
        //使用内嵌在下拉控件的进度展示
        if (refreshLayout.getVisibility() == View.VISIBLE)
        {
            refreshLayout.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshLayout.autoRefresh();
                }
            }, 300);
        }
        else
        {
            showLoadingView();
        }
    }

    @Override
    public OrderListPresenter createPresenter()
    {
        // A new presenter is made per activity instance.
        return new OrderListPresenter();
    }

    @Override
    public boolean needInitTitleBar()
    {
        return true;
    }
}
