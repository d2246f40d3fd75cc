/*
 * Runs the card exchange screen. It checks the order, trade and card data passed in the intent,
 * lists them as labelled rows, and hands the exchange itself to CardIssuePresenter. onCreate reads
 * six values in order: the order id, the trade number, the old card number, the new card info
 * JSON, the Res1062 JSON and the exchange description. It stops at the first value that is empty
 * or cannot be parsed and shows a blocking error dialog. When all six are present, it sets up the
 * list, fills it through buildInfoPages and wires the exchange button. The getters expose these
 * fields to the presenter through the ObuIssueView contract.
 */
package com.wt.sl.sdk.activity.exchange;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.bean.AccountInfoResponse;
import com.wt.sl.sdk.bean.CardPubBaseInfo;
import com.wt.sl.sdk.bean.InfoPageBean;
import com.wt.sl.sdk.bean.OrderRefreshBean;
import com.wt.sl.sdk.bean.http.res.Res1062;
import com.wt.sl.sdk.bean.obu.VehicleBean;
import com.wt.sl.sdk.core.MVPActivity;
import com.wt.sl.sdk.tools.LogUtil;

import app.obu.card.issue.ObuIssueContract;
import app.obu.card.issue.CardIssuePresenter;
import app.ui.dialog.MessageDialog;
import app.common.CertType;
import app.common.ColorOption;
import app.common.JsonUtils;
import app.common.UiUtils;
import app.common.VehicleCodes;
import app.common.VehicleType;
import app.ui.infopage.InfoPageAdapter;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class CardExchangeActivity extends MVPActivity<ObuIssueContract.ObuIssueView, CardIssuePresenter> implements ObuIssueContract.ObuIssueView {

    /**
     * All of these are set in onCreate. A getter returns null for any value not reached before a
     * failed check.
     */
    public String tradeNo, oldCardNo, orderId, exchangeDes;
    public CardPubBaseInfo cardPubBaseInfo;
    public Res1062 res1062;
    public InfoPageAdapter infoPageAdapter;


    @Override
    public int getLayoutId() {
        return R.layout.ac_card_exchange;
    }

    @Override
    public String getExchangeDes() {
        return exchangeDes;
    }

    @Override
    public CardPubBaseInfo getCardPubInfo() {
        return cardPubBaseInfo;
    }

    @Override
    public Res1062 getPubResult() {
        return res1062;
    }

    @Override
    public String getTradeNo() {
        return tradeNo;
    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public String getOldCardNo() {
        return oldCardNo;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        // Each failed check returns at once, so later fields stay unset and the list and button
        // are never set up.
        orderId = bundle.getString("card_exchange_order_id");
        if (TextUtils.isEmpty(orderId)) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        tradeNo = bundle.getString("card_exchange_trade_no");
        if (TextUtils.isEmpty(tradeNo)) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        oldCardNo = bundle.getString("card_exchange_old_card_no");
        if (TextUtils.isEmpty(oldCardNo)) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        String cardPubInfoJson = bundle.getString("card_exchange_new_info");
        if (TextUtils.isEmpty(cardPubInfoJson)) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        cardPubBaseInfo = JsonUtils.fromJson(cardPubInfoJson, CardPubBaseInfo.class);
        if (cardPubBaseInfo == null) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        String res1062Json = bundle.getString("card_exchange_res_1062");
        if (TextUtils.isEmpty(res1062Json)) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        // The new card info and Res1062 must both parse to non-null, because buildInfoPages reads
        // both of them directly.
        res1062 = JsonUtils.fromJson(res1062Json, Res1062.class);
        if (res1062 == null) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        exchangeDes = bundle.getString("card_exchange_exchange_des");
        if (TextUtils.isEmpty(exchangeDes)) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        LogUtil.d("换补卡业务数据校验成功");
        setTitleText("换补卡");

        RecyclerView pageList = findViewById(R.id.rv_card_exchange);
        Button exchange = findViewById(R.id.btn_card_do_exchange);

        UiUtils.setupRecyclerView(getCurrActivity(), pageList, false, false);
        infoPageAdapter = new InfoPageAdapter();
        pageList.setAdapter(infoPageAdapter);

        // The list is filled once, from the data validated above. No presenter call is needed to
        // show it.
        buildInfoPages();

        // The exchange itself is left to the presenter. This screen only supplies data, which the
        // presenter can read through the getters.
        exchange.setOnClickListener(v -> {
            LogUtil.d("开始换补卡");
            getPresenter().onResult();
        });
    }

    /**
     * Builds one flat list. Entries with one argument carry section titles such as 原卡信息, and
     * entries with two arguments carry a label and a value. The order is: old card, new card,
     * vehicle, validity dates, then the account block. For example, a personal account gives 13
     * common entries plus 5 account entries, 18 in all. An organization gives 13 plus 14, 27 in
     * all.
     */
    private void buildInfoPages() {
        ArrayList<InfoPageBean> infoPages = new ArrayList<>(0);

        //旧卡
        infoPages.add(new InfoPageBean("原卡信息"));
        infoPages.add(new InfoPageBean("卡号", oldCardNo));

        //新卡
        infoPages.add(new InfoPageBean("新卡信息"));
        infoPages.add(new InfoPageBean("卡号", cardPubBaseInfo.getCardNo()));
        infoPages.add(new InfoPageBean("卡版本", cardPubBaseInfo.getCardVersion()));
        infoPages.add(new InfoPageBean("卡类型", cardPubBaseInfo.getCardTypeString()));

        //车辆
        VehicleBean vehicle = res1062.vehicle;
        infoPages.add(new InfoPageBean("车辆信息"));
        // The plate colour, vehicle type and vehicle user type are stored as codes and turned into
        // display names by lookup helpers; certificate types are handled the same way below.
        infoPages.add(new InfoPageBean("车牌颜色", ColorOption.nameOf(vehicle.vehColor)));
        infoPages.add(new InfoPageBean("车牌号码", vehicle.vehPlate));
        infoPages.add(new InfoPageBean("车型", VehicleType.nameOf(vehicle.type)));
        infoPages.add(new InfoPageBean("车辆用户类型", VehicleCodes.getName(vehicle.vehUserType)));
        //卡信息
        infoPages.add(new InfoPageBean("启用日期", res1062.startTime));
        infoPages.add(new InfoPageBean("到期日期", res1062.endTime));

        //账户信息
        AccountInfoResponse accountInfo = res1062.accountInfo;
        // Only ownerType 1 selects the organization layout. Any other value, including 0, falls
        // through to the personal layout.
        if (accountInfo.ownerType == 1) {
            //单位
            infoPages.add(new InfoPageBean("单位账户信息"));
            infoPages.add(new InfoPageBean("单位名称", accountInfo.accountName));
            infoPages.add(new InfoPageBean("单位证件类型", CertType.getNameByCode(res1062.accountInfo.certifiType)));
            infoPages.add(new InfoPageBean("单位证件号码", accountInfo.certifiNo));
            infoPages.add(new InfoPageBean("单位开户行", accountInfo.bank));
            infoPages.add(new InfoPageBean("单位开户行地址", accountInfo.bankAddr));
            infoPages.add(new InfoPageBean("单位开户行账号", accountInfo.bankAccount));
            infoPages.add(new InfoPageBean("纳税人识别号", accountInfo.taxpayerCode));
            // TextUtils.isEmpty covers both null and "", so a missing department is shown as 本部
            // instead of a blank value.
            infoPages.add(new InfoPageBean("部门/分支机构", TextUtils.isEmpty(accountInfo.department) ? "本部" : accountInfo.department));
            infoPages.add(new InfoPageBean("经办人信息"));
            infoPages.add(new InfoPageBean("经办人姓名", accountInfo.agentName));
            infoPages.add(new InfoPageBean("手机号", accountInfo.mobile));
            infoPages.add(new InfoPageBean("经办人证件类型", CertType.getNameByCode(accountInfo.agentIdType)));
            infoPages.add(new InfoPageBean("经办人证件号码", accountInfo.agentIdNum));
        } else {
            //个人
            infoPages.add(new InfoPageBean("个人信息"));
            infoPages.add(new InfoPageBean("姓名", accountInfo.accountName));
            infoPages.add(new InfoPageBean("手机号", accountInfo.mobile));
            infoPages.add(new InfoPageBean("证件类型", CertType.getNameByCode(accountInfo.certifiType)));
            infoPages.add(new InfoPageBean("证件号码", accountInfo.certifiNo));
        }

        // Replaces the adapter's items and redraws the whole list.
        infoPageAdapter.setItems(infoPages);
        infoPageAdapter.notifyDataSetChanged();

    }

    /**
     * The same blocking, confirm-only dialog as on the order screen. Confirming posts
     * OrderRefreshBean(true) on EventBus, dismisses the dialog and finishes the activity.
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

    @Override
    public CardIssuePresenter createPresenter() {
        return new CardIssuePresenter();
    }

    @Override
    public boolean needInitTitleBar() {
        return true;
    }

}
