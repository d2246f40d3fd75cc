/*
 * Collects an OBU issuance order's card and activation data from the launching Intent, shows it
 * read-only, and hands off to a PublishPresenter when the publish button is pressed. onCreate
 * checks four Bundle entries in order and stops at the first missing or unparsable one with a
 * blocking error dialog, so the widget fields are bound only when every check passes.
 * updateActivationInfo fills the widgets from an ActivationInfo and uses the fee type and user
 * type to choose which vehicle-class rows are visible. The getters implementing
 * VehicleInfoContract.VehicleInfoView read those widgets back; each one that fails validation
 * shows a toast and returns 0 or an empty string.
 */
package com.wt.sl.sdk.activity.obu;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.bean.CardPubBaseInfo;
import com.wt.sl.sdk.bean.OrderRefreshBean;
import com.wt.sl.sdk.bean.http.res.ActivationInfo;
import com.wt.sl.sdk.bean.obu.VehicleBean;
import com.wt.sl.sdk.core.MVPActivity;
import com.wt.sl.sdk.tools.LogUtil;
import com.wt.sl.sdk.widget.InfoInputLayout;

import app.card.info.PublishPresenter;
import app.card.info.VehicleInfoContract;
import app.common.AppConfig;
import app.common.ColorOption;
import app.common.JsonUtils;
import app.common.StorageKeys;
import app.common.ValidateUtil;
import app.common.VehicleCodes;
import app.common.VehicleType;
import app.ui.dialog.MessageDialog;

/**
 * <pre>
 *     desc   : OBU发行 Activity
 * </pre>
 */

public class ObuPublishActivity extends MVPActivity<VehicleInfoContract.VehicleInfoView, PublishPresenter> implements VehicleInfoContract.VehicleInfoView {

    /**
     * ETC操作码
     */
    public int actionCode;

    /**
     * 用户发行订单号
     */
    public String orderId;

    /**
     * 卡基础数据bean
     */
    public CardPubBaseInfo cardPubBaseInfo;

    /**
     * OBU激活信息bean
     */
    public ActivationInfo activationInfo;

    /**
     * 1,卡号
     */
    public InfoInputLayout cardNumLayout;

    /**
     * 2,OBU设备号
     */
    public InfoInputLayout obuIdLayout;

    /**
     * 3,车辆牌照颜色
     */
    public InfoInputLayout plateColorLayout;

    /**
     * 4,车牌信息
     */
    public InfoInputLayout plateLayout;

    /**
     * 5,收费类型
     */
    public InfoInputLayout feeTypeLayout;

    /**
     * 6,用户类型
     */
    public InfoInputLayout userTypeLayout;

    /**
     * 7,生效日期
     */
    public InfoInputLayout startTimeLayout;

    /**
     * 8,失效日期
     */
    public InfoInputLayout endTimeLayout;

    /**
     * 9,车辆识别代码
     */
    public InfoInputLayout vinLayout;

    /**
     * 10,发动机编号
     */
    public InfoInputLayout engineNumLayout;

    /**
     * 11,核定载客
     */
    public InfoInputLayout maxPersonLayout;

    /**
     * 卡车数据holder
     */
    public LinearLayout truckDataHolder;

    /**
     * 1,总质量
     */
    public InfoInputLayout totalMassLayout;

    /**
     * 2,整备质量
     */
    public InfoInputLayout curbWeightLayout;
    /**
     * 核定载质量
     */
    public InfoInputLayout approveLoadLayout;
    /**
     * 准牵引质量
     */
    public InfoInputLayout permittedWeightLayout;

    /**
     * 车轴数
     */
    public InfoInputLayout axleCountLayout;

    /**
     * 外廓尺寸 车辆长
     */
    public EditText lengthEdit;

    /**
     * 外廓尺寸 车辆宽
     */
    public EditText widthEdit;

    /**
     * 外廓尺寸 车辆高
     */
    public EditText heightEdit;

    @Override
    public int getLayoutId() {
        return R.layout.ac_obu_publish;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Bundle包含上个Activity数据判断
        Bundle bundle = getIntent().getExtras();
        // Each check below returns from onCreate right after showing the dialog, so on any failure
        // every widget field stays null and the publish button gets no listener.
        if (null == bundle) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }

        //ETC操作码
        actionCode = bundle.getInt(StorageKeys.KEY_ETC_ACTION_CODE);

        //订单编号校验
        orderId = bundle.getString("ORDER_ID_KEY");
        // The order id must be non-empty, but actionCode above is read without a check, and getInt
        // gives 0 when the key is absent.
        if (TextUtils.isEmpty(orderId)) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }

        //Bundle——#1：卡基础信息JSON
        String cardBaseJson = bundle.getString("CARD_BASE_INFO_KEY");
        if (TextUtils.isEmpty(cardBaseJson)) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        // A null result from JsonUtils.fromJson is treated as a parse failure and ends setup the
        // same way as a missing string.
        cardPubBaseInfo = JsonUtils.fromJson(cardBaseJson, CardPubBaseInfo.class);
        if (null == cardPubBaseInfo) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }

        //Bundle——#2：OBU激活信息JSON
        String obuJson = bundle.getString("OBU_ACTIVE_INFO_KEY");
        if (TextUtils.isEmpty(obuJson)) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        // Stored so getObuInfo can return it; onCreate does not fill any widget from it, that
        // happens only in updateActivationInfo.
        activationInfo = JsonUtils.fromJson(obuJson, ActivationInfo.class);
        if (null == activationInfo) {
            showErrorAndFinish("数据传输错误，请返回重试");
            return;
        }
        // Reached only when all four Bundle checks have passed.
        LogUtil.d("OBU发行数据校验成功");

        //标题 「OBU发行」
        setTitleText("OBU发行");

        //OBU发行信息控件
        cardNumLayout = findViewById(R.id.info_obu_publish_card_num);//1,卡号
        obuIdLayout = findViewById(R.id.info_obu_publish_obu_id);//2,OBU设备号
        plateColorLayout = findViewById(R.id.info_obu_publish_vehicle_plate_color);//3,车辆牌照颜色
        plateLayout = findViewById(R.id.info_obu_publish_vehicle_plate);//4,车牌
        feeTypeLayout = findViewById(R.id.info_obu_publish_fee_type);//5,收费类型
        userTypeLayout = findViewById(R.id.info_obu_publish_vehicle_user_type);//6,用户类型
        startTimeLayout = findViewById(R.id.info_obu_publish_start_time);//7,生效日期
        endTimeLayout = findViewById(R.id.info_obu_publish_end_time);//8,失效日期
        vinLayout = findViewById(R.id.info_obu_publish_car_vin);//9,车辆识别代码
        engineNumLayout = findViewById(R.id.info_obu_publish_engine_num);//10,发动机编号
        maxPersonLayout = findViewById(R.id.info_obu_publish_max_person);//11,核定载客

        // The mass, load, tow-weight and axle rows sit inside truckDataHolder, so
        // updateActivationInfo can show or hide them as one block.
        truckDataHolder = findViewById(R.id.ll_obu_publish_truck_data_holder);//卡车数据占位
        totalMassLayout = findViewById(R.id.info_obu_publish_total_mass);//总质量
        curbWeightLayout = findViewById(R.id.info_obu_publish_curb_weight);//整备质量
        approveLoadLayout = findViewById(R.id.info_obu_publish_approve_load);//核定载质量
        permittedWeightLayout = findViewById(R.id.info_obu_publish_permitted_weight);//准牵引质量
        axleCountLayout = findViewById(R.id.info_obu_publish_axle_count);//车轴数

        //车辆尺寸数据搜集
        lengthEdit = findViewById(R.id.et_obu_publish_size_length);
        widthEdit = findViewById(R.id.et_obu_publish_size_width);
        heightEdit = findViewById(R.id.et_obu_publish_size_height);
        // Only the button's listener is needed, so it stays a local; pressing it calls
        // publishApply on the presenter, and the getters below are the view's side of that
        // contract.
        Button publishBtn = findViewById(R.id.btn_obu_publish);

        //Layout装配信息禁用更改
        vinLayout.setInputEditable(false);
        // These vehicle-record rows cannot be edited, so the matching getters validate whatever
        // updateActivationInfo wrote into them.
        engineNumLayout.setInputEditable(false);
        maxPersonLayout.setInputEditable(false);
        totalMassLayout.setInputEditable(false);
        approveLoadLayout.setInputEditable(false);
        curbWeightLayout.setInputEditable(false);
        permittedWeightLayout.setInputEditable(false);
        axleCountLayout.setInputEditable(false);

        //尺寸写入 禁用更改
        lengthEdit.setEnabled(false);
        // The size fields are disabled too, so getVehicleLength, getVehicleWidth and
        // getVehicleHeight check the values filled in from vehicle.vehLength, vehWidth and
        // vehHeight.
        widthEdit.setEnabled(false);
        heightEdit.setEnabled(false);

        //OBU发行提交申请
        publishBtn.setOnClickListener(v -> getPresenter().publishApply());
    }

    @Override
    public boolean needInitTitleBar() {
        return true;
    }

    @Override
    public PublishPresenter createPresenter() {
        return new PublishPresenter();
    }

    @Override
    public void updateActivationInfo(ActivationInfo activationInfo) {
        // The whole ActivationInfo is logged as JSON at error level; activationInfo.vehicle is
        // then dereferenced with no null check, so the argument must carry a vehicle.
        LogUtil.e(JsonUtils.toJson(activationInfo));

        //1,卡号
        cardNumLayout.setInputText(activationInfo.cardNo);
        //2,OBU设备号
        obuIdLayout.setInputText(activationInfo.obuId);
        //3,牌照色
        ColorOption colorOption = ColorOption.ofCode(activationInfo.vehicle.vehColor);
        // When ofCode yields null for a colour code, the row shows 未知 instead of failing.
        plateColorLayout.setInputText(null != colorOption ? colorOption.getName() : "未知");
        //4,车牌作显示
        plateLayout.setInputText(activationInfo.vehicle.vehPlate);
        //5,收费类型加载
        int etcFeeType = activationInfo.vehicle.type;
        // The same fee type value decides further down which vehicle-class rows are visible.
        feeTypeLayout.setInputText(VehicleType.nameOf(etcFeeType));
        //6,用户类型显示
        int userType = activationInfo.vehicle.vehUserType;
        // userType is reused below to choose between the tow-weight row and the approved-load row.
        String userTypeName = VehicleCodes.getName(userType);
        userTypeLayout.setInputText(userTypeName);

        //7,生效日期；8,失效日期
        startTimeLayout.setInputText(TextUtils.isEmpty(activationInfo.startTime) ? "" : activationInfo.startTime);
        endTimeLayout.setInputText(TextUtils.isEmpty(activationInfo.endTime) ? "" : activationInfo.endTime);

        //9,车辆识别代码 —— VIN
        String vin = activationInfo.vehicle.vin;
        vinLayout.setInputText(TextUtils.isEmpty(vin) ? "" : vin);
        //10,发动机编号
        String engineNum = activationInfo.vehicle.engineNum;
        engineNumLayout.setInputText(TextUtils.isEmpty(engineNum) ? "" : engineNum);

        //#订单车型判别 对应识别样式显示
        boolean truckFlag = (etcFeeType >=  1 && etcFeeType <= 4);
        boolean busFlag = (etcFeeType >= 11 && etcFeeType <= 16);
        boolean trailerFlag = (etcFeeType >= 21 && etcFeeType <= 26);

        // Fee types 1 to 4 show the approved-passenger row and hide truckDataHolder; 11 to 16 and
        // 21 to 26 do the reverse. Any other type, for example 5 or 17, enters neither branch and
        // leaves both visibilities as the layout set them.
        if (truckFlag) {
            maxPersonLayout.setVisibility(View.VISIBLE);//显示核定载客
            int maxPerson = activationInfo.vehicle.approvedCount;
            // Counts of 0 or less are shown as empty text, so getApprovedPassengers later toasts
            // "请输入核定载客" and returns 0. For example, approvedCount 0 gives "" and then 0.
            maxPersonLayout.setInputText(maxPerson > 0 ? String.valueOf(maxPerson) : "");

            truckDataHolder.setVisibility(View.GONE); //不显示卡车数据
        } else if (busFlag || trailerFlag) { //有总质量类车
            maxPersonLayout.setVisibility(View.GONE);//总质量类 不显示核定载客
            truckDataHolder.setVisibility(View.VISIBLE); //总质量类 显示卡车数据

            // Each mass is shown only when positive; 0 or a negative value becomes empty text,
            // which the matching getter later rejects with a "please enter" toast.
            int totalMass = activationInfo.vehicle.totalMass;
            totalMassLayout.setInputText(totalMass > 0 ? String.valueOf(totalMass) : "");
            int maintenanceMass = activationInfo.vehicle.maintenanceMass;
            curbWeightLayout.setInputText(maintenanceMass > 0 ? String.valueOf(maintenanceMass) : "");

            //按用户类型显示准牵引质量或核定载质量
            if (userType == VehicleCodes.TOW_CODE || userType == VehicleCodes.J1_CODE || userType == VehicleCodes.J2_CODE) {
                //核定载质量隐藏
                approveLoadLayout.setVisibility(View.GONE);
                //准牵引质量填充
                permittedWeightLayout.setVisibility(View.VISIBLE);
                // TOW_CODE, J1_CODE and J2_CODE users get the tow-weight row filled from
                // permittedTowWeight; NORMAL_CODE users get the approved-load row filled from
                // vehicle.permittedWeight. Any other user type leaves both rows' visibility and
                // text unchanged.
                int permittedWeight = activationInfo.vehicle.permittedTowWeight;
                permittedWeightLayout.setInputText(permittedWeight > 0 ? String.valueOf(permittedWeight) : "");
            } else if (userType == VehicleCodes.NORMAL_CODE) {
                //准牵引质量隐藏
                permittedWeightLayout.setVisibility(View.GONE);
                approveLoadLayout.setVisibility(View.VISIBLE);
                int permittedWeight = activationInfo.vehicle.permittedWeight;
                approveLoadLayout.setInputText(permittedWeight > 0 ? String.valueOf(permittedWeight) : "");
            }

            //车轴数
            int axleCount = activationInfo.vehicle.axleCount;
            // An axle count of 0 or less is shown as empty, so getAxleCount would then toast and
            // return 0.
            axleCountLayout.setInputText(axleCount > 0 ? String.valueOf(axleCount) : "");
        }

        //车辆外廓尺寸
        VehicleBean vehicleBean = activationInfo.vehicle;
        // Outline size is written on every call, outside the fee-type branches, so the three size
        // getters see these values for all vehicle classes; 0 or less becomes empty text.
        int length = vehicleBean.vehLength;
        int width = vehicleBean.vehWidth;
        int height = vehicleBean.vehHeight;
        lengthEdit.setText(length > 0 ? String.valueOf(length) : "");
        widthEdit.setText(width > 0 ? String.valueOf(width) : "");
        heightEdit.setText(height > 0 ? String.valueOf(height) : "");
    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public CardPubBaseInfo getCardInfo() {
        return cardPubBaseInfo;
    }

    @Override
    public ActivationInfo getObuInfo() {
        return activationInfo;
    }

    @Override
    public boolean isObuExchange() {
        // Compares the action code that onCreate read from the Bundle.
        return actionCode == AppConfig.ETC_ACTION_CODE_OBU_EXCHANGE;
    }

    @Override
    public int getVehicleWidth() {
        // A null Editable and whitespace-only text end in the same "please enter" toast.
        Editable widthEditable = widthEdit.getText();
        if (null == widthEditable) {
            showToast("请输入车辆宽");
            return 0;
        }
        // The pattern \s* removes whitespace anywhere in the text, not only at the ends: " 1 800 "
        // becomes "1800".
        String widthStr = widthEditable.toString().replaceAll("\\s*", "");
        if (TextUtils.isEmpty(widthStr)) {
            showToast("请输入车辆宽");
            return 0;
        }
        if (!ValidateUtil.isDigits(widthStr)) {
            showToast("车辆宽输入格式错误");
            return 0;
        }
        // The bounds count digits, not size: 3 to 5 digits pass, so "95" is rejected as too small,
        // "123456" as too large, and "1800" returns 1800. Five digits at most keeps parseInt
        // within int range.
        if (widthStr.length() < 3) {
            showToast("车辆宽输入小于正常范围");
            return 0;
        }
        if (widthStr.length() > 5) {
            showToast("车辆宽输入超出正常范围");
            return 0;
        }
        return Integer.parseInt(widthStr);
    }

    @Override
    public int getVehicleLength() {
        Editable lengthEditable = lengthEdit.getText();
        if (null == lengthEditable) {
            showToast("请输入车辆长");
            return 0;
        }
        // Same stripping and 3-to-5-digit rule as getVehicleWidth, with length-specific toasts.
        String lengthStr = lengthEditable.toString().replaceAll("\\s*", "");
        if (TextUtils.isEmpty(lengthStr)) {
            showToast("请输入车辆长");
            return 0;
        }
        if (!ValidateUtil.isDigits(lengthStr)) {
            showToast("车辆长输入格式错误");
            return 0;
        }
        if (lengthStr.length() < 3) {
            showToast("车辆长输入小于正常范围");
            return 0;
        }
        if (lengthStr.length() > 5) {
            showToast("车辆长输入超出正常范围");
            return 0;
        }

        return Integer.parseInt(lengthStr);
    }

    @Override
    public int getVehicleHeight() {
        Editable heightEditable = heightEdit.getText();
        if (null == heightEditable) {
            showToast("请输入车辆高");
            return 0;
        }
        // Same stripping and 3-to-5-digit rule as getVehicleWidth, with height-specific toasts.
        String heightStr = heightEditable.toString().replaceAll("\\s*", "");
        if (TextUtils.isEmpty(heightStr)) {
            showToast("请输入车辆高");
            return 0;
        }
        if (!ValidateUtil.isDigits(heightStr)) {
            showToast("车辆高输入格式错误");
            return 0;
        }
        if (heightStr.length() < 3) {
            showToast("车辆高输入小于正常范围");
            return 0;
        }
        if (heightStr.length() > 5) {
            showToast("车辆高输入超出正常范围");
            return 0;
        }
        return Integer.parseInt(heightStr);
    }

    @Override
    public int getTotalMass() {
        // Unlike the size getters there is no lower digit bound, so a single digit such as "8"
        // returns 8, while a sixth digit is rejected.
        String weightStr = totalMassLayout.getInputText().replaceAll("\\s*", "");
        if (TextUtils.isEmpty(weightStr)) {
            showToast("请输入总质量");
            return 0;
        }
        if (!ValidateUtil.isDigits(weightStr)) {
            showToast("总质量格式错误");
            return 0;
        }
        if (weightStr.length() > 5) {
            showToast("总质量超出正常范围");
            return 0;
        }
        return Integer.parseInt(weightStr);
    }

    @Override
    public int getPermittedWeight() {
        // Reads approveLoadLayout, which updateActivationInfo fills from vehicle.permittedWeight
        // for NORMAL_CODE users; same empty, digits and five-digit checks as getTotalMass.
        String weightStr = approveLoadLayout.getInputText().replaceAll("\\s*", "");
        // 核定载质量
        if (TextUtils.isEmpty(weightStr)) {
            showToast("请输入核定载质量");
            return 0;
        }
        if (!ValidateUtil.isDigits(weightStr)) {
            showToast("核定载质量格式错误");
            return 0;
        }
        if (weightStr.length() > 5) {
            showToast("核定载质量超出正常范围");
            return 0;
        }
        return Integer.parseInt(weightStr);
    }

    @Override
    public int getPermittedTowWeight() {
        // Reads permittedWeightLayout, which updateActivationInfo fills from
        // vehicle.permittedTowWeight for the TOW_CODE, J1_CODE and J2_CODE user types.
        String weightStr = permittedWeightLayout.getInputText().replaceAll("\\s*", "");
        //准牵引质量
        if (TextUtils.isEmpty(weightStr)) {
            showToast("请输入准牵引质量");
            return 0;
        }
        if (!ValidateUtil.isDigits(weightStr)) {
            showToast("准牵引质量格式错误");
            return 0;
        }
        if (weightStr.length() > 5) {
            showToast("准牵引质量超出正常范围");
            return 0;
        }

        return Integer.parseInt(weightStr);
    }

    @Override
    public int getCurbWeight() {
        // Reads the curb-weight row filled from vehicle.maintenanceMass; same checks as
        // getTotalMass.
        String weightStr = curbWeightLayout.getInputText().replaceAll("\\s*", "");
        //整备质量
        if (TextUtils.isEmpty(weightStr)) {
            showToast("请输入整备质量");
            return 0;
        }
        if (!ValidateUtil.isDigits(weightStr)) {
            showToast("整备质量格式错误");
            return 0;
        }
        if (weightStr.length() > 5) {
            showToast("整备质量超出正常范围");
            return 0;
        }
        return Integer.parseInt(weightStr);
    }

    @Override
    public int getAxleCount() {
        // Axle counts are capped at two digits, so 99 is the largest accepted value and "100" is
        // rejected as out of range.
        String axleCountStr = axleCountLayout.getInputText().replaceAll("\\s*", "");
        //车轴数
        if (TextUtils.isEmpty(axleCountStr)) {
            showToast("请输入车轴数");
            return 0;
        }
        if (!ValidateUtil.isDigits(axleCountStr)) {
            showToast("车轴数格式错误");
            return 0;
        }
        if (axleCountStr.length() > 2) {
            showToast("车轴数超出正常范围");
            return 0;
        }
        return Integer.parseInt(axleCountStr);
    }

    @Override
    public int getApprovedPassengers() {
        // Also capped at two digits: "7" returns 7 and "120" is rejected.
        String approveCountStr = maxPersonLayout.getInputText().replaceAll("\\s*", "");
        //核定载客
        if (TextUtils.isEmpty(approveCountStr)) {
            showToast("请输入核定载客");
            return 0;
        }
        if (!ValidateUtil.isDigits(approveCountStr)) {
            showToast("核定载客格式错误");
            return 0;
        }
        if (approveCountStr.length() > 2) {
            showToast("核定载客超出正常范围");
            return 0;
        }
        return Integer.parseInt(approveCountStr);
    }

    @Override
    public String getVin() {
        // The VIN is checked exactly as entered, without the whitespace stripping the numeric
        // getters apply; failure returns an empty string after a toast.
        String vin = vinLayout.getInputText();
        if (TextUtils.isEmpty(vin)) {
            showToast("请输入车辆识别代码");
            return "";
        }
        if (!ValidateUtil.isVin(vin)) {
            showToast("车辆识别代码格式错误");
            return "";
        }
        LogUtil.i("车辆识别代码" + vin);
        return vin;
    }

    @Override
    public String getEngineNo() {
        // As with the VIN, no stripping is applied; an empty string means failure, and a passing
        // value is logged at info level before it is returned.
        String engineNum = engineNumLayout.getInputText();
        //发动机编号校验
        if (TextUtils.isEmpty(engineNum)) {
            showToast("请输入发动机编号");
            return "";
        }
        if (!ValidateUtil.isEngineNumber(engineNum)) {
            showToast("发动机编号格式错误");
            return "";
        }
        LogUtil.i("发动机编号" + engineNum);
        return engineNum;
    }

    /**
     * Builds a warning dialog with the cancel and middle buttons hidden and cancelling turned off,
     * leaving the confirm button as the way out.
     */
    public void showErrorAndFinish(String errorTip) {
        MessageDialog errorDialog = new MessageDialog(getCurrActivity());
        errorDialog.setShowCancel(false);
        errorDialog.setShowMiddle(false);
        errorDialog.setCancelable(false);
        errorDialog.setTouchable(false);
        errorDialog.setIconRes(R.mipmap.ic_vehicle_query_warning);
        errorDialog.setContent(errorTip);
        errorDialog.setSureText("确定");
        // On confirm it posts OrderRefreshBean(true) on the default EventBus before dismissing and
        // finishing, so subscribers hear of it although this screen closes without publishing.
        errorDialog.setSureListener(v -> {
            //通知订单刷新，提示完成关闭当前
            org.greenrobot.eventbus.EventBus.getDefault().post(new OrderRefreshBean(true));
            errorDialog.dismiss();
            currFinish();
        });
        errorDialog.create();
        errorDialog.show();
    }
}
