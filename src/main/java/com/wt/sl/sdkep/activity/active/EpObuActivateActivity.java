/*
 * Screen for activating an OBU. It parses three JSON extras (the OBU info, the vehicle order and
 * the 2140 verification reply), shows their fields in input rows, and passes the activate button
 * to the presenter. The presenter reads these same objects back through the View getters, so they
 * must be parsed before any click. bindData reads obuInfoBean and order without null checks, so
 * both extras are required.
 */
package com.wt.sl.sdkep.activity.active;

import android.os.Bundle;
import android.widget.Button;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.bean.obu.ObuInfoBean;
import com.wt.sl.sdk.core.MVPActivity;
import com.wt.sl.sdk.widget.InfoInputLayout;
import com.wt.sl.sdkep.net.res.VehicleListRes;
import com.wt.sl.sdkep.net.res.obu.ObuActVerify2140Res;

import app.common.ColorOption;
import app.common.JsonUtils;

public class EpObuActivateActivity extends MVPActivity<EpObuActivateContract.View,
        EpObuActivatePresenter>
        implements EpObuActivateContract.View {

    public InfoInputLayout info_obu_active_card_no, info_obu_active_card_plate_color,
            info_obu_active_card_plate_num, info_obu_active_account_name,
            info_obu_active_obu_no, info_obu_active_obu_plate_color, info_obu_active_obu_plate_num;

    public ObuInfoBean obuInfoBean;
    public VehicleListRes.RecordDTO order;
    public ObuActVerify2140Res res2140;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ep_obu_activate;
    }

    @Override
    public ObuInfoBean getObuInfo() {
        return obuInfoBean;
    }

    @Override
    public VehicleListRes.RecordDTO getOrder() {
        return order;
    }

    @Override
    public ObuActVerify2140Res getRes2140() {
        return res2140;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.obu_active);
        initData();
        findView();
        bindData();
    }

    @Override
    public boolean needInitTitleBar() {
        return true;
    }

    private void initData() {
        // getExtras gives null when the intent has no extras, so this screen must be started with
        // a bundle holding obuInfoBean, order and res2140 as JSON strings.
        Bundle bundle = getIntent().getExtras();
        obuInfoBean = JsonUtils.fromJson(bundle.getString("obuInfoBean"),
                ObuInfoBean.class);
        order = JsonUtils.fromJson(bundle.getString("order"),
                VehicleListRes.RecordDTO.class);
        res2140 = JsonUtils.fromJson(bundle.getString("res2140"),
                ObuActVerify2140Res.class);
    }

    private void findView() {
        info_obu_active_card_no = (InfoInputLayout) findViewById
                (R.id.info_obu_active_card_no);
        info_obu_active_card_plate_color = (InfoInputLayout) findViewById
                (R.id.info_obu_active_card_plate_color);
        info_obu_active_card_plate_num = (InfoInputLayout) findViewById
                (R.id.info_obu_active_card_plate_num);
        info_obu_active_account_name = (InfoInputLayout) findViewById
                (R.id.info_obu_active_account_name);
        info_obu_active_obu_no = (InfoInputLayout) findViewById
                (R.id.info_obu_active_obu_no);
        info_obu_active_obu_plate_color = (InfoInputLayout) findViewById
                (R.id.info_obu_active_obu_plate_color);
        info_obu_active_obu_plate_num = (InfoInputLayout) findViewById
                (R.id.info_obu_active_obu_plate_num);
        Button btn_activate = (Button) findViewById(R.id.btn_activate);
        // The click only starts the presenter chain. Progress, errors and the closing dialog are
        // all handled there.
        btn_activate.setOnClickListener(v -> getPresenter().activateObu());
    }

    private void bindData() {
        info_obu_active_card_no.setInputText(obuInfoBean.cardNo);
        // The card plate color goes through ColorOption.nameOf, while the OBU plate color a few
        // rows below is shown as stored.
        info_obu_active_card_plate_color.setInputText(
                ColorOption.nameOf(obuInfoBean.cardvehColor));
        info_obu_active_card_plate_num.setInputText(obuInfoBean.cardvehPlate);
        info_obu_active_obu_no.setInputText(obuInfoBean.obuNo);
        info_obu_active_obu_plate_color.setInputText(obuInfoBean.vehColor);
        info_obu_active_obu_plate_num.setInputText(obuInfoBean.vehPlate);
        // The account name comes from the order's company, so order.companyInfo must be present.
        info_obu_active_account_name.setInputText(order.companyInfo.companyName);
    }

    @Override
    public EpObuActivatePresenter createPresenter() {
        return new EpObuActivatePresenter();
    }

}
