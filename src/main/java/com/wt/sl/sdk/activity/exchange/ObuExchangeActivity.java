/*
 * Shows the OBU exchange screen for one order. onCreate checks the intent extras for an order id
 * and a JSON activation record, parses the record, and then fills a RecyclerView with ETC and
 * vehicle rows. Any failed check opens a blocking dialog whose confirm button posts an order
 * refresh event and closes the screen. The action button hands control to the presenter's
 * onActivate, and the order id and parsed record are exposed through the ActivationView getters.
 */
package com.wt.sl.sdk.activity.exchange;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.bean.InfoPageBean;
import com.wt.sl.sdk.bean.OrderRefreshBean;
import com.wt.sl.sdk.bean.http.res.ActivationInfo;
import com.wt.sl.sdk.bean.obu.VehicleBean;
import com.wt.sl.sdk.core.MVPActivity;
import com.wt.sl.sdk.tools.LogUtil;

import app.obu.card.issue.ActivationContract;
import app.obu.card.issue.ObuIssuePresenter;
import app.ui.dialog.MessageDialog;
import app.common.JsonUtils;
import app.common.ColorOption;
import app.common.UiUtils;
import app.common.VehicleType;
import app.common.VehicleCodes;
import app.ui.infopage.InfoPageAdapter;

import java.util.ArrayList;

/**
 * 补换
 */
public class ObuExchangeActivity extends MVPActivity<ActivationContract.ActivationView, ObuIssuePresenter> implements ActivationContract.ActivationView {

    /**
     * Created in onCreate before loadVehicleInfo runs and fills it; it is null until then.
     */
    public InfoPageAdapter adapter;
    public String orderId;
    public ActivationInfo activationInfo;

    @Override
    public boolean needInitTitleBar() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_obu_exchange;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each of the four checks below shows the error dialog and returns, so the rest of the
        // setup is skipped. The screen stays open until the user confirms the dialog.
        Bundle ext = getIntent().getExtras();
        if (null == ext) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        orderId = ext.getString("obu_exchange_order_id");
        if (TextUtils.isEmpty(orderId)) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        String va = ext.getString("OBU_ACTIVE_INFO_KEY");
        if (TextUtils.isEmpty(va)) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        // A JSON string that parses to null is treated the same as a missing extra.
        activationInfo = JsonUtils.fromJson(va, ActivationInfo.class);
        if (null == activationInfo) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        LogUtil.d("数据校验完毕");

        setTitleText("换补OBU");

        RecyclerView rv = findViewById(R.id.rv_obu_exchange);
        Button bt = findViewById(R.id.btn_obu_do_exchange);
        UiUtils.setupRecyclerView(
                getCurrActivity(),
                rv,
                false,
                true);
        // The adapter is assigned inline here. This must happen before loadVehicleInfo below,
        // which calls setItems on it.
        rv.setAdapter(adapter = new InfoPageAdapter());
        bt.setOnClickListener(v -> {
            LogUtil.d("开始换补卡");

            getPresenter().onActivate();
        });
        loadVehicleInfo();
    }

    @Override
    public ObuIssuePresenter createPresenter() {
        return new ObuIssuePresenter();
    }

    /**
     * Returns the record parsed in onCreate, or null if onCreate returned before parsing.
     */
    @Override
    public ActivationInfo getActivationInfo() {
        return activationInfo;
    }

    @Override
    public String getOrderNumber() {
        return orderId;
    }

    /**
     * 车辆信息
     */
    private void loadVehicleInfo() {
        ArrayList<InfoPageBean> list = new ArrayList<>(0);
        list.add(new InfoPageBean("ETC信息"));
        list.add(new InfoPageBean("卡号", activationInfo.cardNo));
        list.add(new InfoPageBean("OBU编号", activationInfo.obuNo));
        list.add(new InfoPageBean("启用时间", activationInfo.startTime));
        list.add(new InfoPageBean("截止时间", activationInfo.endTime));

        VehicleBean info = activationInfo.vehicle;
        list.add(new InfoPageBean("车辆信息"));
        list.add(new InfoPageBean("车牌颜色", ColorOption.nameOf(info.vehColor)));
        list.add(new InfoPageBean("车牌号码", info.vehPlate));
        list.add(new InfoPageBean("车型", VehicleType.nameOf(info.type)));
        list.add(new InfoPageBean("车辆用户类型", VehicleCodes.getName(info.vehUserType)));
        // Joins the three dimensions with " x ". For example, 4800, 1800 and 1500 give "4800 x
        // 1800 x 1500".
        String car_size = info.vehLength + " x " + info.vehWidth + " x " + info.vehHeight;
        list.add(new InfoPageBean("车辆尺寸 (mm)", car_size));

        // Type codes 1 to 4 get passenger car rows, while 11 to 16 and 21 to 26 share the mass
        // rows. For example, type 12 takes the second branch.
        int vt = activationInfo.vehicle.type;
        boolean is_car = vt >= 1 && vt <= 4;
        boolean is_bus = vt >= 11 && vt <= 16;
        boolean is_tailer = vt >= 21 && vt <= 26;
        if (is_car) {
            list.add(new InfoPageBean("车轮数", String.valueOf(info.wheelCount)));
            list.add(new InfoPageBean("车轴数", String.valueOf(info.axleCount)));
            list.add(new InfoPageBean("轴距", String.valueOf(info.axleDistance)));
            list.add(new InfoPageBean("核定载客 (人)", String.valueOf(info.approvedCount)));
            list.add(new InfoPageBean("车辆特征描述", String.valueOf(info.vehFeature)));
            list.add(new InfoPageBean("发动机编号", info.engineNum));
        } else if (is_bus || is_tailer) {
            list.add(new InfoPageBean("总质量 (kg)", String.valueOf(info.totalMass)));
            list.add(new InfoPageBean("整备质量 (kg)", String.valueOf(info.maintenanceMass)));
            int uvt = info.vehUserType;
            // User types 27, 24 and 28 show the permitted tow weight in place of the rated load.
            // For example, user type 24 shows permittedTowWeight.
            if (uvt == 27 || uvt == 24 || uvt == 28) {
                list.add(new InfoPageBean("准牵引总质量 (kg)", String.valueOf(info.permittedTowWeight)));
            } else {
                list.add(new InfoPageBean("核定载质量 (kg)", String.valueOf(info.permittedWeight)));
            }
            list.add(new InfoPageBean("车辆识别代码", info.vin));
        } else {
            // Any other type code opens the error dialog. The rows built so far are still set on
            // the adapter below, so the ETC and common vehicle rows stay behind the dialog.
            showErrorAndFinish("车辆信息解析失败，请退出重试");
        }
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a dialog that cannot be cancelled or touched outside and that shows only its confirm
     * button.
     */
    public void showErrorAndFinish(String msg) {
        MessageDialog st = new MessageDialog(getCurrActivity());
        st.setShowCancel(false);
        st.setShowMiddle(false);
        st.setCancelable(false);
        st.setTouchable(false);
        st.setIconRes(R.mipmap.ic_vehicle_query_warning);
        st.setContent(msg);
        st.setSureText("确定");
        // On confirm, posts OrderRefreshBean(true) on the default EventBus before dismissing the
        // dialog and finishing the screen.
        st.setSureListener(v -> {
            org.greenrobot.eventbus.EventBus.getDefault().post(new OrderRefreshBean(true));
            st.dismiss();
            currFinish();
        });
        st.create();
        st.show();
    }
}
