/*
 * Declares a RenlaRo screen contract: the presenter runs onRenlaRo or submits a failure reason,
 * and the view supplies vehicle, order, card-issue and account data, shows info pages and
 * dismisses its failure dialog.
 */
package app.renlaro;

import com.wt.sl.sdk.bean.AccountInfoResponse;
import com.wt.sl.sdk.bean.CardPubBaseInfo;
import com.wt.sl.sdk.bean.InfoPageBean;
import com.wt.sl.sdk.bean.obu.VehicleBean;

import java.util.ArrayList;

import app.base.presenter.BaseView;

public interface RenlaRoContract {
	interface RenlaRoPresenter {
		void onRenlaRo();

		void submitRenlaRoFail(String failReason);
	}

	interface RenlaRoView extends BaseView {
		/**
		 * 获取车辆信息
		 */
		VehicleBean getVehicle();

		/**
		 * 获取订单号
		 */
		String getOrderId();

		/**
		 * 获取用户发卡基础信息的bean对象
		 */
		CardPubBaseInfo getCardPubBaseInfo();

		/**
		 * 显示信息页面
		 */
		void showInfoPages(ArrayList<InfoPageBean> infoPages);

		/**
		 * 关闭失败对话框
		 */
		void dismissFailDialog();

		/**
		 * 获取订单创建时间
		 */
		long getOrderCreateTime();

		/**
		 * 获取当前账户的基础信息
		 */
		AccountInfoResponse getAccountInfo();
	}
}
