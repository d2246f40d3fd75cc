/*
 * Shows an order's card data for a RenlaRo step and lets the operator either confirm it or record
 * a failure reason; the presenter handles both. onCreate reads from the intent extras the order
 * id, three JSON payloads (card base info, account and vehicle) and the order creation time. It
 * stops at the first value that is missing or cannot be parsed and shows a blocking error dialog.
 * The list and both buttons are set up only when every check passes, so the click paths can rely
 * on these fields being non-null. The getters give the checked data to the presenter through the
 * view contract, and showInfoPages is where rows come back into the list.
 */
package com.wt.sl.sdk.activity.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.bean.AccountInfoResponse;
import com.wt.sl.sdk.bean.CardPubBaseInfo;
import com.wt.sl.sdk.bean.InfoPageBean;
import com.wt.sl.sdk.bean.OrderRefreshBean;
import com.wt.sl.sdk.bean.obu.VehicleBean;
import com.wt.sl.sdk.core.MVPActivity;
import com.wt.sl.sdk.tools.LogUtil;

import app.renlaro.RenlaRoContract;
import app.renlaro.PublishPresenterImpl;
import app.ui.dialog.RenlaRoFailDialog;
import app.ui.dialog.MessageDialog;
import app.common.JsonUtils;
import app.ui.infopage.InfoPageAdapter;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class RenlaRoActivity extends MVPActivity<RenlaRoContract.RenlaRoView, PublishPresenterImpl> implements RenlaRoContract.RenlaRoView {

    /**
     * Each of these is set in onCreate from the extras. If a check failed before a field was
     * reached, its getter returns null, or 0 for the time.
     */
    public String orderId;
    public long orderCreateTime;
    public CardPubBaseInfo cardPubBaseInfo;
    public AccountInfoResponse accountInfo;
    public VehicleBean vehicle;
    public InfoPageAdapter infoPageAdapter;
    public MessageDialog warningDialog;
    public RenlaRoFailDialog publishFailDialog;

    @Override
    public int getLayoutId() {
        return R.layout.ac_card_publish;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The checks run in a fixed order and each one returns at once on failure, so no view is
        // bound and no listener is attached after an error.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        orderId = bundle.getString("ORDER_ID_KEY");
        if (TextUtils.isEmpty(orderId)) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        String renlaRoBaseInfoJson = bundle.getString("CARD_BASE_INFO_KEY");
        if (TextUtils.isEmpty(renlaRoBaseInfoJson)) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        cardPubBaseInfo = JsonUtils.fromJson(renlaRoBaseInfoJson, CardPubBaseInfo.class);
        if (cardPubBaseInfo == null) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        String accountInfoJson = bundle.getString("ACCOUNT_INFO_KEY");
        if (TextUtils.isEmpty(accountInfoJson)) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        accountInfo = JsonUtils.fromJson(accountInfoJson, AccountInfoResponse.class);
        if (accountInfo == null) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        String vehicleJson = bundle.getString("VEHICLE_INFO_KEY");
        if (TextUtils.isEmpty(vehicleJson)) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        vehicle = JsonUtils.fromJson(vehicleJson, VehicleBean.class);
        if (vehicle == null) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        // Bundle.getLong returns 0 when the key is absent, so a missing time fails the <= 0 check
        // in the same way as a negative one.
        orderCreateTime = bundle.getLong("ORDER_CREATE_TIME_KEY");
        if (orderCreateTime <= 0) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        LogUtil.d("数据校验成功");
        setTitleText(R.string.cardpub_title);
        RecyclerView pageList = findViewById(R.id.rv_card_publish);
        Button failButton = findViewById(R.id.btn_card_publish_fail);
        Button passButton = findViewById(R.id.btn_card_publish);
        // Both listeners are attached only after every check has passed, so the failure dialog can
        // read accountInfo and vehicle without a null check.
        failButton.setOnClickListener(v -> showPublishFailInputDialog());
        passButton.setOnClickListener(v -> getPresenter().onRenlaRo());
        infoPageAdapter = new InfoPageAdapter();
        pageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        pageList.setAdapter(infoPageAdapter);
    }

    /**
     * Builds a dialog that has only a confirm button and cannot be cancelled with back. Confirming
     * posts OrderRefreshBean(true) on the default EventBus so that subscribers can reload order
     * state, then dismisses the dialog and finishes this activity. Every failed check in onCreate
     * ends here.
     */
    public void showErrorAndFinish(String content) {
        MessageDialog dialog = new MessageDialog(getCurrActivity());
        dialog.setShowCancel(false);
        dialog.setShowMiddle(false);
        dialog.setCancelable(false);
        dialog.setTouchable(false);
        dialog.setIconRes(R.mipmap.ic_vehicle_query_warning);
        dialog.setContent(content);
        dialog.setSureText("确定");
        dialog.setSureListener(v -> {
            EventBus.getDefault().post(new OrderRefreshBean(true));
            dialog.dismiss();
            currFinish();
        });
        dialog.create();
        dialog.show();
    }

    /**
     * The dialog is built once and then reused. Its inputs are filled from the account name, the
     * mobile number and the vehicle plate only on the first build. The OK button with an empty
     * reason shows a toast and keeps the dialog open. A non-empty reason dismisses the dialog
     * first and then hands the reason to the presenter.
     */
    private void showPublishFailInputDialog() {
        if (publishFailDialog == null) {
            publishFailDialog = new RenlaRoFailDialog(getCurrActivity());
            publishFailDialog.setInputs(accountInfo.accountName, accountInfo.mobile, vehicle.vehPlate);
            publishFailDialog.setOkListener(v -> {
                String reason = publishFailDialog.getReason();
                if (TextUtils.isEmpty(reason)) {
                    showToast("请输入发卡失败原因");
                } else {
                    publishFailDialog.dismiss();
                    getPresenter().submitRenlaRoFail(reason);
                }
            });
        }
        publishFailDialog.create();
        publishFailDialog.show();
    }

    @Override
    public void dismissFailDialog() {
        // Nothing is dismissed when no dialog has been assigned to warningDialog.
        if (warningDialog != null) {
            warningDialog.dismiss();
        }
    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public long getOrderCreateTime() {
        return orderCreateTime;
    }

    @Override
    public CardPubBaseInfo getCardPubBaseInfo() {
        return cardPubBaseInfo;
    }

    @Override
    public AccountInfoResponse getAccountInfo() {
        return accountInfo;
    }

    @Override
    public VehicleBean getVehicle() {
        return vehicle;
    }

    @Override
    public void showInfoPages(ArrayList<InfoPageBean> infoPages) {
        // Replaces the adapter's whole item list and triggers a full redraw rather than updating
        // single items.
        infoPageAdapter.setItems(infoPages);
        infoPageAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean needInitTitleBar() {
        return true;
    }

    @Override
    public PublishPresenterImpl createPresenter() {
        return new PublishPresenterImpl();
    }
}
