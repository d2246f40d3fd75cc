/*
 * Defines what the OBU activation presenter reads from its screen (the parsed OBU info, the order
 * and the 2140 reply) and the one action it starts.
 */
package com.wt.sl.sdkep.activity.active;

import com.wt.sl.sdk.bean.obu.ObuInfoBean;
import com.wt.sl.sdkep.net.res.VehicleListRes;
import com.wt.sl.sdkep.net.res.obu.ObuActVerify2140Res;

import app.base.presenter.BaseView;

public interface EpObuActivateContract {

    interface View extends BaseView {

        ObuInfoBean getObuInfo();

        VehicleListRes.RecordDTO getOrder();

        ObuActVerify2140Res getRes2140();

    }

    interface Presenter {

        void activateObu();

    }

}
