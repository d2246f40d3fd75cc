/*
 * Builds each order list request from its own paging and filter state plus the view's keyword and
 * tab, sends it through the EP service API, and feeds the response or error back to the view. page
 * holds the page being requested and is overwritten by the server's current page on success. pages
 * starts at Integer.MAX_VALUE, so load-more is allowed before the first response.
 */
package com.wt.sl.sdkep.activity.order;

import android.os.Bundle;

import com.wt.sl.sdk.tools.LogUtil;
import com.wt.sl.sdkep.EpConfig;
import com.wt.sl.sdkep.core.EpCallBack;
import com.wt.sl.sdkep.net.req.OrderListParam;
import com.wt.sl.sdkep.net.res.VehicleListRes;

import app.base.presenter.BasePresenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EpHandleOrdersPresenter extends BasePresenter<EpHandleOrdersContract.View> implements EpHandleOrdersContract.Presenter {

  public Calendar startC, endC;
  public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  public int page = 1;
  public int orderStatus = 0;
  public int pages = Integer.MAX_VALUE;

  @Override
  public void setFilter(int orderStatus, Calendar startC, Calendar endC) {
    this.orderStatus = orderStatus;
    this.startC = startC;
    this.endC = endC;
    refresh();
  }

  private void parseData(VehicleListRes res) {
    if (res == null) {
      getView().showErrorView();
    } else {
      // The response's current page becomes page, and page 1 tells the view to replace its items
      // instead of appending.
      pages = res.pages;
      page = res.current;

      ArrayList<VehicleListRes.RecordDTO> list = new ArrayList<>();
      list.addAll(res.record);
      boolean isRefresh = page == 1;
      getView().attachData(list, isRefresh);
    }
  }

  private void parseError(String msg) {
    if (page == 1) {
      getView().showErrorView();
    } else {
      // Undoes loadMore's increment so the next attempt asks for the same page: at page 2,
      // loadMore sets 3, and a failure returns it to 2.
      page--;
      getView().showToast(msg);
    }
    getView().stopLoading();
  }

  @Override
  public void loadMore() {
    // With pages = 3 and page = 3, the check 4 > 3 closes the footer and shows a toast instead of
    // sending a request.
    if (page + 1 > pages) {
      getView().stopLoading();
      getView().showToast("没有更多了");
    } else {
      page++;
      requestData();
    }
  }

  @Override
  public void onCreatePosted(Bundle savedInstanceState) {
    super.onCreatePosted(savedInstanceState);
  }


  @Override
  public void refresh() {
    page = 1;
    requestData();
  }

  public void requestData() {
    OrderListParam param = new OrderListParam();
    param.pageNumber = page;
    param.orderStatus = orderStatus;
    // Unset dates are sent as null; set ones use the yyyy-MM-dd HH:mm:ss pattern.
    param.startTime = startC == null ? null : dateFormat.format(startC.getTime());
    param.endTime = endC == null ? null : dateFormat.format(endC.getTime());
    param.keyWord = getView().getKeyWord();
    List<Integer> orderType = new ArrayList<>();
    // The first tab asks for order type 10, and the other tab asks for 20 and 30.
    if (getView().isInFirstPubPage()) {
      orderType.add(10);
    } else {
      orderType.add(20);
      orderType.add(30);
    }
    param.orderType = orderType;
    getEpServiceApi().vehicleList(EpConfig.getIns().getToken(), makeBody(param)).enqueue(new EpCallBack<VehicleListRes>(getView().getCurrActivity()) {

      @Override
      public void onReLoginOk() {
        // After a successful re-login the list reloads from page 1.
        EpHandleOrdersPresenter.this.refresh();
      }

      @Override
      public void onFailure(int code, String msg) {
        LogUtil.d("错误码是多少：" + code);
        EpHandleOrdersPresenter.this.parseError(msg);
      }

      @Override
      public void onSuccess(VehicleListRes result) {
        EpHandleOrdersPresenter.this.getView().stopLoading();
        EpHandleOrdersPresenter.this.parseData(result);
      }
    });
  }
}
