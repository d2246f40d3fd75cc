/*
 * Pairs an activation screen with its presenter: the view supplies activation info and an order
 * number, and the presenter exposes a single activation action.
 */
package app.obu.card.issue;

import com.wt.sl.sdk.bean.http.res.ActivationInfo;

import app.base.presenter.BaseView;

public interface ActivationContract {
    interface ActivationView extends BaseView {
        /**
         * 获取激活信息
         */
        ActivationInfo getActivationInfo();

        /**
         * 获取订单编号
         */
        String getOrderNumber();
    }

    interface ActivationPresenter {
        void onActivate();
    }
}
