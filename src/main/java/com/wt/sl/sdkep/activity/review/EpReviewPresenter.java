/*
 * Handles the reviewer's pass and reject actions for the order shown by the view. Passing goes
 * through onPass checks, then a fee-type lookup on the server, then a confirm dialog, then a
 * review request with status 20, then a dialog that offers to continue to card issuing. Rejecting
 * sends a review request with status 91 and the reviewer's text, then closes the screen. Every
 * request shows a loading state and dismisses it in both its success and failure callbacks.
 * mFeeType is the only state kept between steps: it is set when the fee type is confirmed and read
 * when moving on to card issuing.
 */
package com.wt.sl.sdkep.activity.review;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.wt.sl.sdkep.EpConfig;
import com.wt.sl.sdkep.activity.connect.EpObuConnectActivity;
import com.wt.sl.sdkep.core.EpCallBack;
import com.wt.sl.sdkep.core.EpNoDataCallBack;
import com.wt.sl.sdkep.net.req.FeeTypeParam;
import com.wt.sl.sdkep.net.req.ReviewParam;
import com.wt.sl.sdkep.net.res.FeeTypeRes;
import com.wt.sl.sdkep.util.CarTypeEnum;
import com.wt.sl.sdkep.util.EpActionEnum;

import app.common.VehicleType;
import app.ui.dialog.MessageDialog;
import app.base.presenter.BasePresenter;

public class EpReviewPresenter extends BasePresenter<EpReviewContract.View> implements EpReviewContract.Presenter {
    /**
     * Set only in the fee-type dialog's confirm handler and read in gotoPubCard, so it holds the
     * fee type from the last confirmed dialog.
     */
    public int mFeeType;

    @Override
    public void onPass() {
        // The checks run in a fixed order and stop at the first failure, showing one toast; the
        // fee-type request starts only after all of them pass.
        int carTypeInt = getView().getCarType();
        if (carTypeInt < 0) {
            getView().showToast("请选择客货类型");
            return;
        }

        // A bus needs only a positive approved passenger count from the order; every other
        // non-negative class is checked as a truck, needing an axle count and a total mass.
        if (carTypeInt == CarTypeEnum.BUS.getValue()) {
            if (getView().getOrder().vehicleApprovedCount <= 0) {
                getView().showToast("客车核载人数有误");
                return;
            }
        } else {
            if (getView().getAxleCount() < 0) {
                getView().showToast("请填写车轴数");
                return;
            }
            if (getView().getVehicleTotalMass() < 0) {
                getView().showToast("请填写最大允许质量");
                return;
            }
        }
        if (getView().getVehicleUserType() < 0) {
            getView().showToast("请选择车辆用户类型");
            return;
        }
        if (getView().getUseCharacter() < 0) {
            getView().showToast("请选择车辆使用性质");
            return;
        }

        getFeeType();
    }

    private void getFeeType() {
        getView().showLoading("计算收费车型中");
        FeeTypeParam param = new FeeTypeParam();
        int carTypeInt = getView().getCarType();
        param.carType = carTypeInt;

        // The fields that do not apply to the chosen class are sent as 0, so a bus sends no axle
        // count or mass and a truck sends no passenger count.
        if (carTypeInt == CarTypeEnum.BUS.getValue()) {
            param.approvedCount = getView().getOrder().vehicleApprovedCount;
            param.length = getView().getOrder().vehicleLength;
            param.axleCount = 0;
            param.totalMass = 0;
        } else {
            param.axleCount = getView().getAxleCount();
            param.length = getView().getOrder().vehicleLength;
            param.totalMass = getView().getVehicleTotalMass();
            param.approvedCount = 0;
        }

        getEpServiceApi().checkFeeType(EpConfig.getIns().getToken(),
                        makeBody(param))
                .enqueue(new EpCallBack<FeeTypeRes>(getView().getCurrActivity()) {
                    @Override
                    public void onSuccess(FeeTypeRes response) {
                        getView().dismissLoading();
                        // The server's fee type is shown for confirmation; nothing is submitted
                        // until the reviewer confirms.
                        showFeeTypeDialog(response.feeType);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        getView().dismissLoading();
                        getView().showToast(msg);
                    }
                });
    }

    @Override
    public void onReject(String text) {
        getView().showLoading("拒绝中");
        ReviewParam param = new ReviewParam();
        param.unifiedOrderId = getView().getUnifiedOrderId();
        // Status 91 marks the order as rejected, and the reason text goes with it; the screen
        // closes only after the server reports success.
        param.orderStatus = 91;
        param.message = text;
        getEpServiceApi().review(EpConfig.getIns().getToken(),
                        makeBody(param))
                .enqueue(new EpNoDataCallBack(getView().getCurrActivity()) {
                    @Override
                    public void onSuccess(String response) {
                        getView().dismissLoading();
                        getView().showToast("拒绝成功");
                        getView().getCurrActivity().finish();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        getView().dismissLoading();
                        getView().showToast(msg);
                    }
                });
    }

    private void review(int feeType) {
        getView().showLoading("审核中");
        ReviewParam param = new ReviewParam();
        param.unifiedOrderId = getView().getUnifiedOrderId();
        // Status 20 marks the order as passed, sent together with the confirmed fee type and the
        // reviewer's choices.
        param.orderStatus = 20;

        param.carType = getView().getCarType();
        param.vehicleUserType = getView().getVehicleUserType();
        // The axle count is added only for the truck class; any other class leaves
        // vehicleAxleCount unset in the request.
        if (getView().getCarType() == CarTypeEnum.TRUCK.getValue()) {
            param.vehicleAxleCount = getView().getAxleCount();
        }
        param.feeType = feeType;
        param.vehicleUseCharacter = getView().getUseCharacter();

        getEpServiceApi().review(EpConfig.getIns().getToken(),
                        makeBody(param))
                .enqueue(new EpNoDataCallBack(getView().getCurrActivity()) {
                    @Override
                    public void onSuccess(String response) {
                        getView().dismissLoading();
                        // After the pass succeeds, the reviewer chooses whether to go on to card
                        // issuing or just leave the screen.
                        showDialog();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        getView().dismissLoading();
                        getView().showToast(msg);
                    }
                });
    }

    private void showDialog() {
        MessageDialog messageDialog = new MessageDialog(getView().getCurrActivity());
        messageDialog.setTitle("提示");
        messageDialog.setContent("审核通过，继续去发卡?");
        messageDialog.setCancelText("取消");
        messageDialog.setSureText("确定");

        messageDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageDialog.dismiss();
                // Cancelling here closes the screen, but the order has already been passed on the
                // server.
                getView().getCurrActivity().finish();
            }
        });

        messageDialog.setSureListener(view -> {
            messageDialog.dismiss();
            gotoPubCard();
        });

        messageDialog.setTouchable(false);
        messageDialog.setCancelable(false);
        messageDialog.create();
        messageDialog.show();
    }

    private void gotoPubCard() {
        // Writes the confirmed fee type and its name into the view's own order object before it is
        // turned into JSON, so the card-issuing screen receives them.
        getView().getOrder().feeType = mFeeType;
        getView().getOrder().feeTypeValue = VehicleType.nameOf(mFeeType);
        Bundle bundle = new Bundle();
        bundle.putInt("action", EpActionEnum.pubcard.getValue());
        bundle.putString("order", new Gson().toJson(getView().getOrder()));
        Intent intent = new Intent(getView().getCurrActivity(), EpObuConnectActivity.class);
        intent.putExtras(bundle);
        getView().getCurrActivity().startActivity(intent);
        // The review screen is finished after the next screen starts, so going back does not
        // return to an order that has already been reviewed.
        getView().getCurrActivity().finish();
    }

    private void showFeeTypeDialog(int feeType) {
        MessageDialog messageDialog = new MessageDialog(getView().getCurrActivity());
        messageDialog.setTitle("提示");
        messageDialog.setContent("当前车辆的收费车型为【" + VehicleType.nameOf(feeType) + "】,是否审核通过");
        messageDialog.setCancelText("取消");
        messageDialog.setSureText("确定");

        messageDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling only closes the dialog and sends nothing, so the reviewer can change
                // the choices and press pass again, which requests the fee type again.
                messageDialog.dismiss();
            }
        });

        messageDialog.setSureListener(view -> {
            // Stored before review starts so that gotoPubCard, reached through later callbacks,
            // can read the confirmed value.
            mFeeType = feeType;
            messageDialog.dismiss();
            review(feeType);
        });

        messageDialog.setTouchable(false);
        messageDialog.setCancelable(false);
        messageDialog.create();
        messageDialog.show();
    }
}
