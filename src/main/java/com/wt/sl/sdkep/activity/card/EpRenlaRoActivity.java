/*
 * Shows a read-only card-issue screen for one vehicle order and lets the user either issue the
 * card or report why issuing failed. onCreate first parses the card info and order from the intent
 * extras, then binds the layout views, then fills them, so each step relies on the one before it.
 * The issue button hands off to the presenter, which can read the parsed data through
 * getCardPubBaseInfo and getOrder. The fail button opens a dialog that collects a reason before
 * calling the presenter.
 */
package com.wt.sl.sdkep.activity.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.bean.CardPubBaseInfo;
import com.wt.sl.sdk.core.MVPActivity;
import com.wt.sl.sdk.widget.InfoInputLayout;
import com.wt.sl.sdkep.net.res.VehicleListRes;

import app.ui.dialog.RenlaRoFailDialog;
import app.common.CertType;
import app.common.ColorOption;
import app.common.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EpRenlaRoActivity extends MVPActivity<EpRenlaRoContract.View, EpRenlaRoPresenter>
        implements EpRenlaRoContract.View {
    public final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //2003-11-11 11:11:11
    /**
     * Date-only pattern, so the card start and end fields show days without a time of day.
     */
    public final SimpleDateFormat sdfShort = new SimpleDateFormat("yyyy-MM-dd");
    public InfoInputLayout iil_veh_plateColor;
    public InfoInputLayout iil_veh_plateNum;
    public InfoInputLayout iil_veh_feeType;
    public InfoInputLayout iil_acc_companyName;
    public InfoInputLayout iil_acc_certificateType;
    public InfoInputLayout iil_acc_certificateNumber;
    public InfoInputLayout iil_acc_agentName;
    public InfoInputLayout iil_acc_agentPhoneNumber;
    public InfoInputLayout iil_card_no;
    public InfoInputLayout iil_card_start_time;
    public InfoInputLayout iil_card_end_time;
    public RenlaRoFailDialog publishFailInputDialog;
    public CardPubBaseInfo cardPubBaseInfo;//账户数据
    /**
     * Vehicle record parsed from the "order" extra; bindData and the fail dialog dereference it
     * and its companyInfo without null checks.
     */
    public VehicleListRes.RecordDTO order;

    @Override
    public CardPubBaseInfo getCardPubBaseInfo() {
        return cardPubBaseInfo;
    }

    @Override
    public VehicleListRes.RecordDTO getOrder() {
        return order;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData must run before bindData, which reads order and cardPubBaseInfo, and findView
        // must run before bindData, which writes into the views.
        super.onCreate(savedInstanceState);
        setTitleText(R.string.cardpub_title);
        initData();
        findView();
        bindData();
    }

    private void bindData() {

        // Integer.parseInt throws NumberFormatException if the plate color is null or not numeric;
        // a numeric code that ColorOption does not recognise falls back to the "未知" label.
        final ColorOption colorOption = ColorOption.ofCode(Integer.parseInt(order.vehiclePlateColor));
        final String plateColor = colorOption != null ? colorOption.getName() : "未知";
        iil_veh_plateColor.setInputText(plateColor);
        iil_veh_plateNum.setInputText(order.plateNumber);
        iil_veh_feeType.setInputText(order.feeTypeValue);

        iil_acc_companyName.setInputText(order.companyInfo.companyName);
        // The certificate type is stored as a numeric string and parsed the same way before its
        // display name is looked up.
        String certificateType = CertType.getNameByCode(Integer.parseInt(order.companyInfo.certificateType));
        iil_acc_certificateType.setInputText(certificateType);
        iil_acc_certificateNumber.setInputText(order.companyInfo.certificateNumber);
        iil_acc_agentName.setInputText(order.companyInfo.agentName);
        iil_acc_agentPhoneNumber.setInputText(order.companyInfo.agentPhoneNumber);


        iil_card_no.setInputText(cardPubBaseInfo.getCardNo());
        // One Calendar is reused: the start date is formatted before add() moves the same instance
        // forward, so swapping these steps would show the end date as the start.
        final Calendar calendar = Calendar.getInstance();
        iil_card_start_time.setInputText(sdfShort.format(calendar.getTime()));
        // The card is shown as valid for ten years from today
        calendar.add(Calendar.YEAR, 10);
        iil_card_end_time.setInputText(sdfShort.format(calendar.getTime()));
    }

    private void findView() {
        iil_veh_plateColor = findViewById(R.id.iil_veh_plateColor);
        iil_veh_plateNum = findViewById(R.id.iil_veh_plateNum);
        iil_veh_feeType = findViewById(R.id.iil_veh_feeType);
        iil_acc_companyName = findViewById(R.id.iil_acc_companyName);
        iil_acc_certificateType = findViewById(R.id.iil_acc_certificateType);
        iil_acc_certificateNumber = findViewById(R.id.iil_acc_certificateNumber);
        iil_acc_agentName = findViewById(R.id.iil_acc_agentName);
        iil_acc_agentPhoneNumber = findViewById(R.id.iil_acc_agentPhoneNumber);
        iil_card_no = findViewById(R.id.iil_card_no);
        iil_card_start_time = findViewById(R.id.iil_card_start_time);
        iil_card_end_time = findViewById(R.id.iil_card_end_time);

        final Button btn_card_publish_fail = findViewById(R.id.btn_card_publish_fail);
        final Button btn_card_publish = findViewById(R.id.btn_card_publish);

        btn_card_publish_fail.setOnClickListener(view -> showPublishFailInputDialog());
        // Issuing needs no input here; the presenter works from the data exposed by the View
        // getters.
        btn_card_publish.setOnClickListener(view -> getPresenter().onRenlaRo());
    }

    private void showPublishFailInputDialog() {
        // The dialog is built and prefilled only once, so reopening it reuses the same instance,
        // its listener and any reason typed earlier.
        if (publishFailInputDialog == null) {
            publishFailInputDialog = new RenlaRoFailDialog(getCurrActivity());
            final VehicleListRes.RecordDTO.CompanyInfoDTO companyInfo = order.companyInfo;
            publishFailInputDialog.setInputs(companyInfo.companyName, companyInfo.agentPhoneNumber, order.plateNumber);
            publishFailInputDialog.setOkListener(v -> {
                final String reason = publishFailInputDialog.getReason();
                // TextUtils.isEmpty treats both null and "" as empty; the dialog stays open until
                // a reason is entered.
                if (TextUtils.isEmpty(reason)) {
                    showToast("请输入发卡失败原因");
                    return;
                }
                // The dialog is dismissed before the failure is submitted, so a new attempt starts
                // from the button again.
                publishFailInputDialog.dismiss();
                getPresenter().submitRenlaRoFail(reason);
            });
        }
        publishFailInputDialog.create();
        publishFailInputDialog.show();
    }

    @Override
    public void dismissFailDialog() {
    }

    private void initData() {
        // getExtras() returns null when the intent carries no extras, and each key must hold JSON
        // that JsonUtils can map to its class.
        final Bundle arguments = getIntent().getExtras();
        String one = arguments.getString("cardPubBaseInfo");
        cardPubBaseInfo = JsonUtils.fromJson(one, CardPubBaseInfo.class);
        one = arguments.getString("order");
        order = JsonUtils.fromJson(one, VehicleListRes.RecordDTO.class);
    }

    @Override
    public boolean needInitTitleBar() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ep_card_publish;
    }

    @Override
    public EpRenlaRoPresenter createPresenter() {
        return new EpRenlaRoPresenter();
    }
}
