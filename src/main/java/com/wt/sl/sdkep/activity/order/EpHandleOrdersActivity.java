/*
 * Shows a paged, pull-to-refresh list of orders split across two tabs, with a keyword search box
 * and a filter dialog opened from the title bar. The activity acts as the view: tab switches,
 * search, retry, pull, scrolling to the end and filter OK all call into EpHandleOrdersPresenter.
 * The presenter reads the keyword and current tab back through getKeyWord and isInFirstPubPage,
 * then pushes results into attachData. The list, loading, empty and error containers are mutually
 * exclusive, and the show*View methods keep exactly one of them visible. onCreate must bind every
 * view before its final onNewPageChoosed(true) call, because that call triggers the first load.
 */
package com.wt.sl.sdkep.activity.order;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.core.MVPActivity;
import com.wt.sl.sdk.tools.LogUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.wt.sl.sdkep.adapter.EpHomeOrdersAdapter;
import com.wt.sl.sdkep.dialog.EpOnOrderFilterCallback;
import com.wt.sl.sdkep.dialog.EpOrderFilterDialog;
import com.wt.sl.sdkep.net.res.VehicleListRes;

import app.base.adapter.ViewStatus;
import app.common.UiUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Calendar;

public class EpHandleOrdersActivity extends MVPActivity<EpHandleOrdersContract.View, EpHandleOrdersPresenter> implements EpHandleOrdersContract.View, OnLoadMoreListener, OnRefreshListener, ViewStatus {

  public static final String TAG = "EpHandleOrdersActivity";

  /**
   * Pull-to-refresh container around the list; the show*View methods also hide and show it as a
   * whole.
   */
  public SmartRefreshLayout swipe_refresh_holder;
  public RecyclerView swipe_refresh_target;

  /**
   * State containers swapped against swipe_refresh_holder; btn_refresh_error_retry lives inside
   * the error container.
   */
  public View l_refresh_empty_holder;
  public View l_refresh_loading_holder;
  public View l_refresh_error_holder;
  public View btn_refresh_error_retry;

  public EditText edi_keyword;
  public ViewGroup first_pub_box;
  public ViewGroup not_first_pub_box;
  /**
   * Tab labels and underlines: index 1 belongs to the first tab and index 2 to the other, and
   * onNewPageChoosed styles them together.
   */
  public TextView label_1, label_2;
  public View line_1, line_2;

  public ImageView ic_search;

  @Override
  public EpHandleOrdersPresenter createPresenter() {
    return new EpHandleOrdersPresenter();
  }

  @Override
  public boolean needInitTitleBar() {
    return true;
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_ep_handle_orders;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitleText("ETC订单列表");
    swipe_refresh_holder = findViewById(R.id.swipe_refresh_holder);
    swipe_refresh_target = swipe_refresh_holder.findViewById(R.id.swipe_refresh_target);

    l_refresh_empty_holder = findViewById(R.id.l_refresh_empty_holder);
    l_refresh_error_holder = findViewById(R.id.l_refresh_error_holder);
    btn_refresh_error_retry = l_refresh_error_holder.findViewById(R.id.btn_refresh_error_retry);
    l_refresh_loading_holder = findViewById(R.id.l_refresh_loading_holder);

    edi_keyword = findViewById(R.id.edi_keyword);
    first_pub_box = findViewById(R.id.first_pub_box);
    not_first_pub_box = findViewById(R.id.not_first_pub_box);
    label_1 = findViewById(R.id.label_1);
    label_2 = findViewById(R.id.label_2);
    line_1 = findViewById(R.id.line_1);
    line_2 = findViewById(R.id.line_2);
    ic_search = findViewById(R.id.ic_search);

    // Tapping the tab that is already selected does nothing, so it neither clears the keyword nor
    // reloads.
    first_pub_box.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!isInFirstPubPage()) {
          onNewPageChoosed(true);
        }
      }
    });
    not_first_pub_box.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (isInFirstPubPage()) {
          onNewPageChoosed(false);
        }
      }
    });

    swipe_refresh_target.setFocusable(false);
    UiUtils.setupRecyclerView(getCurrActivity(), swipe_refresh_target, false, false);
    adapter = new EpHomeOrdersAdapter(getCurrActivity());
    adapter.setViewStatus(this);
    swipe_refresh_target.setAdapter(adapter);

    swipe_refresh_holder.setOnLoadMoreListener(this);
    swipe_refresh_holder.setOnRefreshListener(this);
    // Load more fires automatically when the list scrolls to its end, which calls onLoadMore.
    swipe_refresh_holder.setEnableAutoLoadMore(true);
    // Retry shows the loading container first, because the error container otherwise stays visible
    // until new data or another error arrives.
    btn_refresh_error_retry.setOnClickListener(v -> {
      showLoadingView();
      getPresenter().refresh();
    });

    // Shared by the search icon and the Enter key: it hides the soft keyboard, using the focused
    // view's window token or falling back to the keyword box, then asks the presenter to request
    // data, which reads the typed text through getKeyWord.
    Runnable runnableWhenSearch = new Runnable() {
      @Override
      public void run() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getCurrActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = getCurrActivity().getCurrentFocus();
        imm.hideSoftInputFromWindow(focused != null ? focused.getWindowToken() : edi_keyword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        getPresenter().requestData();
      }
    };
    ic_search.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        runnableWhenSearch.run();
      }
    });
    edi_keyword.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Both key down and key up arrive here; acting only on ACTION_UP runs one search per Enter
        // press, and returning false leaves the event to the EditText's own handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
          if (event.getAction() == KeyEvent.ACTION_UP) {
            runnableWhenSearch.run();
          }
        }
        return false;
      }
    });
    edi_keyword.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clearing and then requesting focus re-focuses the box on each tap; the input method
        // state is only logged.
        edi_keyword.clearFocus();
        edi_keyword.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
        LogUtil.e("imm.isActive()" + imm.isActive());
      }
    });
    // Runs last so that all views and the adapter already exist; it selects the first tab and
    // triggers the first refresh.
    onNewPageChoosed(true);
  }

  @Override
  public void onRestart() {
    super.onRestart();
    // Reloads from page 1 whenever the activity returns to the foreground, keeping the current
    // tab, keyword and filter.
    getPresenter().refresh();
  }

  @Override
  public void onTitleRightClick(View v) {
    super.onTitleRightClick(v);
    showFilterDialog();
  }

  /**
   * Created lazily on first use and then reused, so every opening shows the same dialog instance.
   */
  public EpOrderFilterDialog filterDialog;

  private void showFilterDialog() {
    if (filterDialog == null) {
      // On OK the dialog closes, and the presenter stores the chosen status and date range, then
      // refreshes from page 1.
      EpOnOrderFilterCallback filterCallback = new EpOnOrderFilterCallback() {
        @Override
        public void onOK(int orderStatus, Calendar startC, Calendar endC) {
          filterDialog.dismiss();
          getPresenter().setFilter(orderStatus, startC, endC);
        }
      };
      filterDialog = new EpOrderFilterDialog(getCurrActivity());
      filterDialog.setFilterCallback(filterCallback);
      filterDialog.create(Gravity.TOP, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
    filterDialog.show();
  }

  /**
   * Each of the four show methods sets one container VISIBLE and the other three GONE; the guards
   * skip setVisibility when a view is already in the target state.
   */
  @Override
  public void showLoadingView() {
    LogUtil.i(TAG, "showLoadingView: 执行了");
    if (swipe_refresh_holder.getVisibility() != View.GONE) {
      swipe_refresh_holder.setVisibility(View.GONE);
    }
    if (l_refresh_loading_holder.getVisibility() != View.VISIBLE) {
      l_refresh_loading_holder.setVisibility(View.VISIBLE);
    }
    if (l_refresh_empty_holder.getVisibility() != View.GONE) {
      l_refresh_empty_holder.setVisibility(View.GONE);
    }
    if (l_refresh_error_holder.getVisibility() != View.GONE) {
      l_refresh_error_holder.setVisibility(View.GONE);
    }
  }

  @Override
  public void showEmptyView() {
    LogUtil.i(TAG, "showEmptyView: 执行了");
    if (swipe_refresh_holder.getVisibility() != View.GONE) {
      swipe_refresh_holder.setVisibility(View.GONE);
    }
    if (l_refresh_loading_holder.getVisibility() != View.GONE) {
      l_refresh_loading_holder.setVisibility(View.GONE);
    }
    if (l_refresh_empty_holder.getVisibility() != View.VISIBLE) {
      l_refresh_empty_holder.setVisibility(View.VISIBLE);
    }
    if (l_refresh_error_holder.getVisibility() != View.GONE) {
      l_refresh_error_holder.setVisibility(View.GONE);
    }
  }

  @Override
  public void showErrorView() {
    LogUtil.i(TAG, "showErrorView: 执行了");
    if (swipe_refresh_holder.getVisibility() != View.GONE) {
      swipe_refresh_holder.setVisibility(View.GONE);
    }
    if (l_refresh_loading_holder.getVisibility() != View.GONE) {
      l_refresh_loading_holder.setVisibility(View.GONE);
    }
    if (l_refresh_empty_holder.getVisibility() != View.GONE) {
      l_refresh_empty_holder.setVisibility(View.GONE);
    }
    if (l_refresh_error_holder.getVisibility() != View.VISIBLE) {
      l_refresh_error_holder.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void showDataView() {
    LogUtil.i(TAG, "showDataView: 执行了");
    if (swipe_refresh_holder.getVisibility() != View.VISIBLE) {
      swipe_refresh_holder.setVisibility(View.VISIBLE);
    }
    if (l_refresh_loading_holder.getVisibility() != View.GONE) {
      l_refresh_loading_holder.setVisibility(View.GONE);
    }
    if (l_refresh_empty_holder.getVisibility() != View.GONE) {
      l_refresh_empty_holder.setVisibility(View.GONE);
    }
    if (l_refresh_error_holder.getVisibility() != View.GONE) {
      l_refresh_error_holder.setVisibility(View.GONE);
    }
  }

  public EpHomeOrdersAdapter adapter;//adapter需要在size等于0时变成空视图显示

  @Override
  public void attachData(@NonNull ArrayList<VehicleListRes.RecordDTO> list, boolean isRefresh) {
    Log.i(TAG, "attachData: ");
    // A refresh replaces the list and a load-more appends to it. The empty check runs on the
    // adapter's whole list, so a later page with no records keeps the data view when earlier rows
    // exist, while a page-1 result with zero records shows the empty view.
    if (isRefresh) {
      adapter.clearData();
    }
    adapter.add(list);
    if (UiUtils.isEmpty(adapter.getDataList())) {
      showEmptyView();
    } else {
      showDataView();
    }
  }

  @Override
  public void stopLoading() {
    // Ends both the pull-down refresh animation and the load-more footer, whichever one is
    // running.
    swipe_refresh_holder.closeHeaderOrFooter();
  }

  @Override
  public void setLoadMoreEnable(boolean enable) {
    swipe_refresh_holder.setEnableLoadMore(enable);
  }

  @Override
  public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
    getPresenter().loadMore();
  }

  @Override
  public void onRefresh(@NonNull RefreshLayout refreshLayout) {
    getPresenter().refresh();
  }

  /**
   * An empty box yields null instead of an empty string, and the presenter passes this value on as
   * the request keyword.
   */
  @Override
  public String getKeyWord() {
    String keyWord = edi_keyword.getText().toString();
    if (TextUtils.isEmpty(keyWord)) {
      keyWord = null;
    }
    return keyWord;
  }

  /**
   * True while the first tab is selected; the presenter reads it through isInFirstPubPage to
   * choose the order types it asks for.
   */
  public boolean isInFirstPubPage = true;

  @Override
  public void onNewPageChoosed(boolean pubType) {
    // 修改文本颜色和线条可见性
    label_1.setTextColor(Color.parseColor("#BDBDBD"));
    label_2.setTextColor(Color.parseColor("#BDBDBD"));
    line_1.setVisibility(View.INVISIBLE);
    line_2.setVisibility(View.INVISIBLE);

    // The keyword is cleared before the refresh, so the new tab's first request is sent without
    // the old search text.
    edi_keyword.setText("");
    // Both tabs were reset to the inactive color with hidden underlines above; only the chosen tab
    // now gets the highlight color and a visible line.
    if (pubType) {
      label_1.setTextColor(Color.parseColor("#246DE9"));
      line_1.setVisibility(View.VISIBLE);
    } else {
      label_2.setTextColor(Color.parseColor("#246DE9"));
      line_2.setVisibility(View.VISIBLE);
    }
    // Must be set before refresh, because requestData reads it synchronously to build the order
    // type list.
    isInFirstPubPage = pubType;
    showLoadingView();
    getPresenter().refresh();
  }

  @Override
  public boolean isInFirstPubPage() {
    return isInFirstPubPage;
  }

}
