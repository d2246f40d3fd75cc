/*
 * Splits the OBU issue screen into a view that exposes the order, activation info and card base
 * info, and a presenter whose single action starts the issue.
 */
package com.wt.sl.sdkep.activity.obu;

import com.wt.sl.sdk.bean.CardPubBaseInfo;
import com.wt.sl.sdkep.net.res.VehicleListRes;
import com.wt.sl.sdkep.net.res.obu.EpActivationInfo;

import app.base.presenter.BaseView;

public interface EpObuPublishContract {
  interface View extends BaseView {


    /**
     * 获取工单数据
     */
    VehicleListRes.RecordDTO getOrder();

    /**
     * 获取激活详情
     */
    EpActivationInfo getEpActivationInfo();

    /**
     * 获取卡片发行基础信息
     */
    CardPubBaseInfo getCardPubBaseInfo();
  }


  interface Presenter {
    /**
     * 发行申请
     */
    void publishApply();

  }


}
