/*
 * Contract between the card-issue screen and its presenter: the view supplies card and order data,
 * and the presenter issues cards or reports failures.
 */
package com.wt.sl.sdkep.activity.card;

import com.wt.sl.sdk.bean.CardPubBaseInfo;
import com.wt.sl.sdkep.net.res.VehicleListRes;

import app.base.presenter.BaseView;

public interface EpRenlaRoContract {
    interface View extends BaseView {
        void dismissFailDialog();

        CardPubBaseInfo getCardPubBaseInfo();

        VehicleListRes.RecordDTO getOrder();
    }

    interface Presenter {
        void submitRenlaRoFail(String reason);

        void onRenlaRo();
    }


}
