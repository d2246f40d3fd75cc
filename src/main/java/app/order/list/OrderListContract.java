/*
 * Pairs the order list screen's view with the actions a presenter takes. The view supplies the
 * plate number and name and switches among the loading, error, data and empty states. The actions
 * set state filters, refresh, load more, and refresh after login if needed. attachData's flag
 * tells the view whether the list is page one.
 */
package app.order.list;

import androidx.annotation.NonNull;

import app.base.presenter.BaseView;

import com.wt.sl.sdk.bean.order.HandleOrdersModel;

import java.util.ArrayList;

public interface OrderListContract {

    interface OrderListView extends BaseView {
        String getPlateNumber();
        String getName();
        void showLoadingView();

        void showErrorView();

        void showDataView();

        void showEmptyView();
        void showProgress();
        void attachData(@NonNull ArrayList<HandleOrdersModel> list, boolean first);
        void stopLoading();

        void showCurrentDate(String currentDate);
    }

    interface OrderListActions {
        void refreshIfLoggedIn();
        void setStateCodes(@NonNull  ArrayList<Integer> states);

        void loadMore();

        void refresh();
    }
}
