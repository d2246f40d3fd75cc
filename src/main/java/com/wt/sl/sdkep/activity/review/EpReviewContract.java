/*
 * Sets out the review screen's two sides: the view supplies the order and the reviewer's choices
 * as ints, and the presenter takes the pass and reject actions.
 */
package com.wt.sl.sdkep.activity.review;

import com.wt.sl.sdkep.net.res.VehicleListRes;

import app.base.presenter.BaseView;

public interface EpReviewContract {

    interface View extends BaseView {
        VehicleListRes.RecordDTO getOrder();

        String getUnifiedOrderId();

        void onCarTypeSwitched();

        int getCarType();

        int getAxleCount();

        int getVehicleTotalMass();

        int getVehicleUserType();

        int getUseCharacter();
    }

    interface Presenter {
        void onPass();

        void onReject(String text);
    }
}
