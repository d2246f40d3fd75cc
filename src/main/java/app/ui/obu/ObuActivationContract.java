/*
 * Links the OBU activation screen, which shows and supplies an ObuInfoBean, to a presenter that
 * displays that info and activates the OBU.
 */
package app.ui.obu;

import com.wt.sl.sdk.bean.obu.ObuInfoBean;

import app.base.presenter.BaseView;

public interface ObuActivationContract {

  interface ObuActivationView extends BaseView {
    /**
     * 展示OBU信息
     */
    void showObuInfo(ObuInfoBean obuInfo);

    /**
     * 获取OBU信息
     */
    ObuInfoBean getObuInfo();
  }

  interface ObuActivationPresenter {
    /**
     * 展示OBU信息界面
     */
    void onShowObuInfo();

    void activateObu();
  }
}
