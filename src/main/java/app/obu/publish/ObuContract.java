/*
 * Defines the OBU publish screen contract: the view supplies vehicle, account, plate, card, OBU
 * and trade details and can show an error and close, while the presenter handles the connect tap
 * and the OBU-connected event.
 */
package app.obu.publish;

import com.wt.sl.sdk.bean.AccountInfoResponse;
import com.wt.sl.sdk.bean.obu.VehicleBean;

import app.base.presenter.BaseView;

public interface ObuContract {
  interface ObuView extends BaseView {
    /**
     * 展示错误并退出界面
     */
    void showErrorAndFinish(String errorMsg);

    String getPlateNum();

    String getExchangeDes();

    String getClientNo();

    /**
     * 获取车辆相关信息
     */
    VehicleBean getVehicle();

    /**
     * 获取账户相关信息
     */
    AccountInfoResponse getAccountInfo();

    long getTimestamp();

    String getCardNum();

    int getPlateColor();

    int getObuType();

    int getEtcActionCode();
    String getTradeNo();
    String getObuId();
  }

  interface ObuPresenter {
    void onConnectClick();

    /**
     * OBU连接成功
     */
    void onObuConnected();
  }
}
