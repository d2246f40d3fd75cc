/*
 * Declares both sides of the order list screen: the presenter pages and filters requests, while
 * the view supplies the keyword and tab and switches between loading, empty, error and data
 * states.
 */
package com.wt.sl.sdkep.activity.order;

import androidx.annotation.NonNull;

import com.wt.sl.sdkep.net.res.VehicleListRes;

import app.base.presenter.BaseView;

import java.util.ArrayList;
import java.util.Calendar;

public interface EpHandleOrdersContract {

  interface Presenter {

    void loadMore();

    void refresh();

    void setFilter(int orderStatus, Calendar startC, Calendar endC);
  }

  interface View extends BaseView {

    /**
     * A true isRefresh replaces the shown items instead of appending to them.
     */
    void attachData(@NonNull ArrayList<VehicleListRes.RecordDTO> list, boolean isRefresh);

    String getKeyWord();

    boolean isInFirstPubPage();

    void onNewPageChoosed(boolean pubType);

    void showDataView();

    void showEmptyView();

    void showErrorView();

    void showLoadingView();

    void stopLoading();//结束刷新和加载
  }
}
