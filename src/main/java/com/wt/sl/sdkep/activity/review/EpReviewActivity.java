/*
 * Shows one vehicle order for review, taken as JSON from the intent extra "order", and fills
 * read-only fields and a photo banner from it. The reviewer sets three choices: vehicle class (bus
 * or truck), vehicle user type and use character. onCreate must run initData, then initView, then
 * bindData, because initView reads the parsed order and bindData writes into the views just found.
 * Changing the class spinner calls onCarTypeSwitched, which hides the bus or truck fields and
 * rebuilds the user-type options. Both buttons pass work to the presenter, which reads the choices
 * back through the int getters, where -1 means not chosen or not valid.
 */
package com.wt.sl.sdkep.activity.review;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.core.MVPActivity;
import com.wt.sl.sdk.widget.InfoInputLayout;
import com.wt.sl.sdkep.adapter.MyBannerAdapter;
import com.wt.sl.sdkep.net.res.VehicleListRes;
import com.wt.sl.sdkep.util.CarTypeEnum;
import com.wt.sl.sdkep.util.UseCharacterEnum;
import com.wt.sl.sdkep.util.VehicleUserTypeEnum;
import com.youth.banner.Banner;

import app.common.JsonUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import java.util.ArrayList;
import java.util.List;

public class EpReviewActivity extends MVPActivity<EpReviewContract.View, EpReviewPresenter> implements EpReviewContract.View {
    /**
     * Parsed once in initData and then read by every getter; the presenter also edits this same
     * object before sending it on to card issuing.
     */
    public VehicleListRes.RecordDTO order;

    public InfoInputLayout iil_company_name;
    public InfoInputLayout iil_agent_name;
    public InfoInputLayout iil_agent_phone;

    public InfoInputLayout iil_plate_num;
    public TextView iil_veh_approvedCount;
    public InfoInputLayout iil_veh_totalMass;
    public TextView tv_veh_length;
    public LinearLayout bus_box;
    public LinearLayout truck_box;
    public EditText edi_axle_count;

    public Banner banner;

    public Spinner spinner;
    public Spinner spinner2;
    public Spinner spinner_use_character;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ep_review;
    }

    @Override
    public boolean needInitTitleBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("审核");
        initData();
        initView();
        bindData();
    }

    @Override
    public EpReviewPresenter createPresenter() {
        return new EpReviewPresenter();
    }

    private void initView() {
        spinner = (Spinner) findViewById(R.id.spinner);
        spinner2 = (Spinner) findViewById(R.id.spinner2);
        spinner_use_character = (Spinner) findViewById(R.id.spinner_use_character);
        iil_company_name = (InfoInputLayout) findViewById(R.id.iil_company_name);
        iil_agent_name = (InfoInputLayout) findViewById(R.id.iil_agent_name);
        iil_agent_phone = (InfoInputLayout) findViewById(R.id.iil_agent_phone);

        iil_plate_num = (InfoInputLayout) findViewById(R.id.iil_plate_num);
        iil_veh_totalMass = (InfoInputLayout) findViewById(R.id.iil_veh_totalMass);
        iil_veh_approvedCount = (TextView) findViewById(R.id.iil_veh_approvedCount);
        tv_veh_length = (TextView) findViewById(R.id.tv_veh_length);

        edi_axle_count = (EditText) findViewById(R.id.edi_axle_count);

        bus_box = (LinearLayout) findViewById(R.id.bus_box);
        truck_box = (LinearLayout) findViewById(R.id.truck_box);
        banner = (Banner) findViewById(R.id.banner);

        findViewById(R.id.btn_review_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().onPass();
            }
        });

        findViewById(R.id.btn_review_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFailReasonInputDialog();
            }
        });

        // The total mass can be typed in only when the order has no positive value;
        // getVehicleTotalMass uses the same test to decide whether to read the field or the order.
        if (order.vehicleTotalMass <= 0) {
            iil_veh_totalMass.setInputEditable(true);
        }
    }

    private void bindData() {
        iil_company_name.setInputText(order.companyInfo.companyName);
        iil_agent_name.setInputText(order.companyInfo.agentName);
        iil_agent_phone.setInputText(order.companyInfo.agentPhoneNumber);

        iil_plate_num.setInputText(order.plateNumber);
        // Numbers are joined to "" so that setText gets a String rather than an int, which
        // TextView would treat as a resource id.
        tv_veh_length.setText("" + order.vehicleLength);
        iil_veh_approvedCount.setText("" + order.vehicleApprovedCount);
        iil_veh_totalMass.setInputText("" + order.vehicleTotalMass);

        initBanner();

        initSpinner();
        initSpinner_use_character();
        // Called once here so that the bus/truck boxes and the user-type list match the first
        // class entry before the user touches the spinner.
        onCarTypeSwitched();
    }

    /**
     * The four images are added in a fixed order: vehicle front photo, driving licence front,
     * driving licence back, road transport certificate.
     */
    private void initBanner() {
        List<MyBannerAdapter.DataBean> dataBeans = new ArrayList<>();
        dataBeans.add(new MyBannerAdapter.DataBean("车头照", order.drivingPicHeadUrl));
        dataBeans.add(new MyBannerAdapter.DataBean("行驶证正面", order.drivingCarPicUrl));
        dataBeans.add(new MyBannerAdapter.DataBean("行驶证反面", order.drivingPicTailUrl));
        dataBeans.add(new MyBannerAdapter.DataBean("道路运输证", order.roadTransportUrl));

        MyBannerAdapter adapter = new MyBannerAdapter(this, dataBeans);

        banner.setAdapter(adapter);
        banner.start();
    }

    private void initData() {
        // The caller must put the order JSON under "order"; gotoPubCard in the presenter passes it
        // on in the same way.
        String json = getIntent().getExtras().getString("order");
        order = JsonUtils.fromJson(json, VehicleListRes.RecordDTO.class);
    }

    private void initSpinner() {
        //创建下拉列表数据集
        List<String> spinnerItems = new ArrayList<>();
        // These labels must match the descriptions of the CarTypeEnum constants, because
        // getCarType finds the type by string equality and returns -1 when nothing matches.
        spinnerItems.add("客车");
        spinnerItems.add("货车");
        //创建ArrayAdapter适配器
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将适配器设置给Spinner并为其添加一个事件监听接口
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                onCarTypeSwitched();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initSpinner_use_character() {
        //创建ArrayAdapter适配器
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, UseCharacterEnum.genDescList());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将适配器设置给Spinner
        spinner_use_character.setAdapter(adapter);
    }

    private void showFailReasonInputDialog() {
        XPopup.Builder build = new XPopup.Builder(this);
        build.asInputConfirm("提示", "请输入拒绝原因", new OnInputConfirmListener() {
            @Override
            public void onConfirm(String text) {
                // An empty reason stops the call without closing the reason flow, so no reject
                // request with a blank message is sent.
                if (TextUtils.isEmpty(text)) {
                    showToast("请输入拒绝原因");
                    return;
                }

                getPresenter().onReject(text);
            }
        }).show();
    }

    @Override
    public void onCarTypeSwitched() {
        // Both boxes are shown again first; without this, a box hidden for one class would stay
        // hidden after switching to the other.
        resetViewStatus();

        int carTypeInt = getCarType();

        if (carTypeInt == 1) {
            //客车，不显示货车vehicleTotalMass
            truck_box.setVisibility(View.GONE);
        } else if (carTypeInt == 2) {
            //货车，不显示客车ApprovedCount
            bus_box.setVisibility(View.GONE);
        }

        // The user-type options depend on the class, so they are rebuilt every time the class
        // changes.
        updateSpinner2Data();
    }

    private void updateSpinner2Data() {
        String selectedItem = (String) spinner.getSelectedItem();
        //创建下拉列表数据集
        List<String> spinnerItems = new ArrayList<>();
        // A bus gets only the ordinary option; any other label gets the ordinary option plus the
        // three towing and container options that getVehicleUserType knows about.
        if (selectedItem.equals("客车")) {
            spinnerItems.add("普通");
        } else {
            spinnerItems.add("普通");
            spinnerItems.add("牵引拖挂车辆(非集装箱)");
            spinnerItems.add("专用集装箱运输车辆");
            spinnerItems.add("混用集装箱运输车辆");
        }
        //创建ArrayAdapter适配器
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将适配器设置给Spinner
        spinner2.setAdapter(adapter);
    }

    private void resetViewStatus() {
        bus_box.setVisibility(View.VISIBLE);
        truck_box.setVisibility(View.VISIBLE);
    }

    @Override
    public int getAxleCount() {
        // Returns -1 for an empty or non-numeric field, for example "" or "x"; "3" gives 3, and
        // the presenter treats any negative result as missing.
        String axleStr = edi_axle_count.getText().toString();
        if (TextUtils.isEmpty(axleStr)) {
            return -1;
        }

        try {
            return Integer.parseInt(axleStr);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public int getCarType() {
        String selectedItem = (String) spinner.getSelectedItem();
        // Matches the selected label against each enum description in turn and returns that enum's
        // value; a label that matches none gives -1.
        if (CarTypeEnum.BUS.getDesc().equals(selectedItem)) {
            return CarTypeEnum.BUS.getValue();
        }

        if (CarTypeEnum.TRUCK.getDesc().equals(selectedItem)) {
            return CarTypeEnum.TRUCK.getValue();
        }

        if (CarTypeEnum.SPECIAL_WORK_TRUCK.getDesc().equals(selectedItem)) {
            return CarTypeEnum.SPECIAL_WORK_TRUCK.getValue();
        }

        return -1;
    }

    @Override
    public String getUnifiedOrderId() {
        return order != null ? order.unifiedOrderId : null;
    }

    @Override
    public int getUseCharacter() {
        String desc = (String) spinner_use_character.getSelectedItem();

        // A linear search over all use-character constants; the first description equal to the
        // selected text gives the value.
        for (UseCharacterEnum enum_ : UseCharacterEnum.values()) {
            if (desc.equals(enum_.getDesc())) {
                return enum_.getValue();
            }
        }

        return -1;
    }

    @Override
    public int getVehicleTotalMass() {
        try {
            // Only when the order's mass is zero or negative is the typed value parsed, so "12"
            // gives 12 and "12t" gives -1; a positive order mass is returned as it is.
            if (order.vehicleTotalMass <= 0) {
                //自行输入
                return Integer.parseInt(iil_veh_totalMass.getInputText());
            }
        } catch (NumberFormatException e) {
            return -1;
        }

        return order.vehicleTotalMass;
    }

    @Override
    public int getVehicleUserType() {
        String selectedItem = (String) spinner2.getSelectedItem();
        // These labels must match the strings in updateSpinner2Data exactly; any other text gives
        // -1, which onPass rejects.
        if ("普通".equals(selectedItem)) {
            return VehicleUserTypeEnum.VehicleUserType_0.getValue();
        }

        if ("牵引拖挂车辆(非集装箱)".equals(selectedItem)) {
            return VehicleUserTypeEnum.VehicleUserType_27.getValue();
        }

        if ("专用集装箱运输车辆".equals(selectedItem)) {
            return VehicleUserTypeEnum.VehicleUserType_24.getValue();
        }

        if ("混用集装箱运输车辆".equals(selectedItem)) {
            return VehicleUserTypeEnum.VehicleUserType_28.getValue();
        }

        return -1;
    }

    @Override
    public VehicleListRes.RecordDTO getOrder() {
        return order;
    }
}
