/*
 * Loads the order list page by page through the card-info transmit endpoint with request code
 * "8001", filtered by state codes, plate and name. Every load goes through requestData, which
 * reads pageNumber. refresh resets it to 1, loadMore raises it first and lowers it again on error,
 * and a successful reply overwrites it with the server's current page. refreshIfLoggedIn first
 * makes sure a client number and operator exist, logging in with the view's plate and name if they
 * do not. Between onCreatePosted and onDestroy the presenter listens on EventBus, so other screens
 * can ask for a refresh.
 */
package app.order.list;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.wt.sl.sdk.bean.OrderRefreshBean;
import com.wt.sl.sdk.bean.http.req.Param8001;
import com.wt.sl.sdk.bean.http.res.OrderListRes;
import com.wt.sl.sdk.bean.order.HandleOrdersModel;
import com.wt.sl.sdk.core.BaseResponse;
import com.wt.sl.sdk.tools.LogUtil;

import app.base.ApiCallback;
import app.base.presenter.BasePresenter;
import app.common.JsonUtils;
import app.common.LoginManager;
import app.common.RequestBodyFactory;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderListPresenter extends BasePresenter<OrderListContract.OrderListView> implements OrderListContract.OrderListActions {

    /**
     * Sent with every request; setStateCodes replaces its contents.
     */
    public final ArrayList<Integer> stateCodes = new ArrayList<>(5);
    /**
     * 1-based page of the latest request, or the page the server reported after a success.
     */
    public int pageNumber = 1;

    @Override
    public void onCreatePosted(Bundle savedInstanceState) {
        super.onCreatePosted(savedInstanceState);
        //注册订阅者
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreatePosted; without it the bus keeps a reference to
        // this presenter after the screen is gone.
        EventBus.getDefault().unregister(this);

    }

    /**
     * Runs on the main thread; only events whose isRefresh is true reload the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOrderRefresh(OrderRefreshBean event) {
        if (event != null && event.isRefresh()) {
            refreshIfLoggedIn();
        }
    }

    @Override
    public void setStateCodes(@NonNull ArrayList<Integer> states) {
        // Clearing and refilling keeps the same list object, which requestData sends as the state
        // filter.
        stateCodes.clear();
        stateCodes.addAll(states);
        refreshIfLoggedIn();
    }
    @Override
    public void loadMore() {
        pageNumber += 1;
        requestData();

    }
    @Override
    public void refresh() {
        pageNumber = 1;
        requestData();
    }

    @Override
    public void refreshIfLoggedIn(){
        // Login is skipped only when both ids are non-empty; if either is missing, loginWithPlate
        // runs and refresh happens only after it succeeds.
        if (!TextUtils.isEmpty(LoginManager.getInstance().getClientNo(getView().getCurrActivity()))
                && !TextUtils.isEmpty(LoginManager.getInstance().getOptBy(getView().getCurrActivity()))) {
            refresh();
        } else {
            LoginManager.getInstance().loginWithPlate(new LoginManager.LoginCallback() {
                @Override
                public void onStart() {
                    getView().showProgress();
                }
                @Override
                public void onSuccess(String accContNo, String nodeNo) {
                    refresh();
                }
                @Override
                public void onError(int code, String msg) {
                    getView().showErrorView();
                }
            }, getView().getCurrActivity(), getView().getPlateNumber() , getView().getName());
        }
    }

    private void requestData(){
        Param8001 param8001 = new Param8001();
        param8001.pageNumber = pageNumber;
        // Fixed page size of 10 rows.
        param8001.pageSize = 10;
        param8001.shuntClientNo = LoginManager.getInstance().getClientNo(getView().getCurrActivity());
        param8001.stateList = stateCodes;
        param8001.vehiclePlate = getView().getPlateNumber();
        param8001.accountName = getView().getName();
        String body = JsonUtils.toJson(param8001);
        // The 8001 code and the JSON payload are wrapped into one body for the shared transmit
        // endpoint.
        getServiceApi().transmitCardInfos(RequestBodyFactory.createJsonBody("8001", body)).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                LogUtil.i(response.toString());
                getView().stopLoading();
                // If rspData does not parse, listRes is null: loading has already stopped and
                // handleResult shows the error view.
                OrderListRes listRes = JsonUtils.fromJson(response.getRspData(),OrderListRes.class);
                if (listRes != null) {
                    String currentDate = listRes.getCurrentDate();
                    getView().showCurrentDate(currentDate);
                }
                handleResult(listRes);

            }

            @Override
            public void onError(int code, String msg) {
                LogUtil.d("错误码是多少：" + code);
                parseError(msg);

            }
        });
    }

    private void parseError(String msg) {
        // Example: loadMore moves from page 2 to 3 and fails, so pageNumber goes back to 2 and
        // only a toast appears; if page 1 fails, the error view is shown.
        if (pageNumber == 1) {
            getView().showErrorView();
        } else {
            pageNumber -= 1;
            getView().showToast(msg);
        }
        getView().stopLoading();
    }

    private void handleResult(OrderListRes res) {
        if (res == null) {
            getView().showErrorView();
            return;
        }
        // The server's page takes over from the local counter; if the reply says page 3, the next
        // loadMore asks for page 4.
        pageNumber = res.getCurrentPage();
        ArrayList<HandleOrdersModel> list = res.getResultList();
        // first is based on the server's page, so a reply reporting page 1 tells the view the list
        // is page one.
        boolean first = this.pageNumber == 1;
        getView().attachData(list, first);

    }
}
