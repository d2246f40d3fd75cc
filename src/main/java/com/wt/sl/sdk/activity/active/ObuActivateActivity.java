/*
 * Shows the card and OBU details of one device on an activation screen and passes the activation
 * request to the presenter. The details arrive as a JSON string in the launching intent under
 * "obu_info_bean". onPostCreate parses that string into obuInfo after onCreate has bound the eight
 * input rows, and then asks the presenter to show it. getObuInfo is the view-contract accessor the
 * presenter can use to read the bean, and showObuInfo is the callback that fills the rows.
 */
package com.wt.sl.sdk.activity.active;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.bean.obu.ObuInfoBean;
import com.wt.sl.sdk.core.MVPActivity;
import com.wt.sl.sdk.widget.InfoInputLayout;

import app.ui.obu.ObuActivationContract;
import app.ui.obu.ObuActivationPresenterImpl;
import app.common.ColorOption;
import app.common.JsonUtils;

public class ObuActivateActivity extends MVPActivity<ObuActivationContract.ObuActivationView, ObuActivationPresenterImpl> implements ObuActivationContract.ObuActivationView {
    public InfoInputLayout cardNoInput,
            cardPlateColorInput,
            cardPlateNumInput,
            cardVersionInput,
            obuNoInput,
            obuPlateColorInput,
            obuPlateNumInput,
            obuVersionInput;

    /**
     * Null until onPostCreate parses the extras, and it stays null on every path that finishes the
     * screen early.
     */
    public ObuInfoBean obuInfo;

    @Override
    public int getLayoutId() {
        return R.layout.ac_obu_activate;
    }

    @Override
    public ObuInfoBean getObuInfo() {
        return obuInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.obu_active);
        cardNoInput = findViewById(R.id.info_obu_active_card_no);
        cardPlateColorInput = findViewById(R.id.info_obu_active_card_plate_color);
        cardPlateNumInput = findViewById(R.id.info_obu_active_card_plate_num);
        cardVersionInput = findViewById(R.id.info_obu_active_card_version);
        obuNoInput = findViewById(R.id.info_obu_active_obu_no);
        obuPlateColorInput = findViewById(R.id.info_obu_active_obu_plate_color);
        obuPlateNumInput = findViewById(R.id.info_obu_active_obu_plate_num);
        obuVersionInput = findViewById(R.id.info_obu_active_obu_version);
        Button activeButton = findViewById(R.id.btn_activate);
        // The button does no work of its own and only forwards the click to the presenter.
        activeButton.setOnClickListener(v -> getPresenter().activateObu());
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            currFinish();
            return;
        }
        String obuInfoJson = bundle.getString("obu_info_bean", "");
        if (TextUtils.isEmpty(obuInfoJson)) {
            showToast("数据传输错误，请重试");
            currFinish();
        } else {
            obuInfo = JsonUtils.fromJson(obuInfoJson, ObuInfoBean.class);
            if (obuInfo == null) {
                showToast("数据传输错误，请重试");
                currFinish();
                return;
            }
            getPresenter().onShowObuInfo();
        }
    }

    @Override
    public void showObuInfo(ObuInfoBean obuInfoBean) {
        cardNoInput.setInputText(obuInfoBean.cardNo);
        // The card plate colour is stored as a code and is turned into its display name by
        // ColorOption.nameOf before it is shown.
        cardPlateColorInput.setInputText(ColorOption.nameOf(obuInfoBean.cardvehColor));
        cardPlateNumInput.setInputText(obuInfoBean.cardvehPlate);
        cardVersionInput.setInputText(obuInfoBean.cardVersion);
        obuNoInput.setInputText(obuInfoBean.obuId);
        obuPlateColorInput.setInputText(obuInfoBean.vehColor);
        obuPlateNumInput.setInputText(obuInfoBean.vehPlate);
        obuVersionInput.setInputText(obuInfoBean.obuVersion);
    }

    @Override
    public ObuActivationPresenterImpl createPresenter() {
        return new ObuActivationPresenterImpl();
    }

    @Override
    public boolean needInitTitleBar() {
        return true;
    }
}
