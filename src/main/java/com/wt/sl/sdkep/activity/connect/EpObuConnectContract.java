/*
 * Pairs the connect screen with its presenter: the click is forwarded to the presenter, which
 * reads order, brand and action back through the View.
 */
package com.wt.sl.sdkep.activity.connect;

import com.wt.sl.sdkep.net.res.VehicleListRes;

import app.base.presenter.BaseView;

public interface EpObuConnectContract {

    interface Presenter {

        void onConnectClick();

    }

    interface View extends BaseView {

        int getObuType();

        VehicleListRes.RecordDTO getOrder();

        int getEtcActionCode();

        void showErrorAndFinish(String errorMsg);

    }

}
