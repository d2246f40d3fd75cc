/*
 * Shows the OBU issuing screen and starts the issue from its button. The screen parses the work
 * order, the activation info and the card base info from JSON strings in the launching intent's
 * extras. It fills seven info rows from the activation info. The presenter reads the three parsed
 * objects back through the contract getters, so they must be set before the button can be pressed.
 */
package com.wt.sl.sdkep.activity.obu;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.bean.CardPubBaseInfo;
import com.wt.sl.sdk.core.MVPActivity;
import com.wt.sl.sdk.widget.InfoInputLayout;
import com.wt.sl.sdkep.net.res.VehicleListRes;
import com.wt.sl.sdkep.net.res.obu.EpActivationInfo;

import app.common.ColorOption;
import app.common.JsonUtils;
import app.common.VehicleType;
import app.common.VehicleCodes;

public class EpObuPublishActivity extends MVPActivity<EpObuPublishContract.View, EpObuPublishPresenter> implements EpObuPublishContract.View {
  public InfoInputLayout info_obu_publish_obu_id;
  public InfoInputLayout info_obu_publish_vehicle_plate_color;
  public InfoInputLayout info_obu_publish_vehicle_plate;
  public InfoInputLayout info_obu_publish_fee_type;
  public InfoInputLayout info_obu_publish_vehicle_user_type;
  public InfoInputLayout info_obu_publish_start_time;
  public InfoInputLayout info_obu_publish_end_time;
  /**
   * Filled once in initData. The presenter fetches these three objects through the getters below
   * each time it needs them.
   */
  public VehicleListRes.RecordDTO order;
  public EpActivationInfo activationInfo;
  public CardPubBaseInfo cardPubBaseInfo;

  @Override
  public int getLayoutId() {
    return R.layout.activity_ep_obu_publish;
  }

  @Override
  public boolean needInitTitleBar() {
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitleText("OBU发行");

    // The order matters. bindData reads activationInfo, which initData sets, and writes into the
    // views that findView looks up. Swapping the calls would dereference null fields.
    initData();
    findView();
    bindData();
  }

  private void bindData() {
    info_obu_publish_obu_id.setInputText(activationInfo.obuNo);
    // ofCode can return null for an unmapped colour code, and that case shows the fixed unknown
    // label instead of a name.
    ColorOption colorOption = ColorOption.ofCode(activationInfo.vehicle.vehColor);
    info_obu_publish_vehicle_plate_color.setInputText(colorOption != null ? colorOption.getName() : "未知");
    info_obu_publish_vehicle_plate.setInputText(activationInfo.vehicle.vehPlate);
    info_obu_publish_fee_type.setInputText(VehicleType.nameOf(activationInfo.vehicle.type));

    String vehUserStr = VehicleCodes.getName(activationInfo.vehicle.vehUserType);
    info_obu_publish_vehicle_user_type.setInputText(vehUserStr);

    // TextUtils.isEmpty is true for both null and "", so a missing time is shown as an empty
    // string rather than the text null.
    info_obu_publish_start_time.setInputText(TextUtils.isEmpty(activationInfo.startTime) ? "" :
      activationInfo.startTime);
    info_obu_publish_end_time.setInputText(TextUtils.isEmpty(activationInfo.endTime) ? "" :
      activationInfo.endTime);
  }

  private void findView() {
    info_obu_publish_obu_id = findViewById(R.id.info_obu_publish_obu_id);
    info_obu_publish_vehicle_plate_color = findViewById(R.id.info_obu_publish_vehicle_plate_color);
    info_obu_publish_vehicle_plate = findViewById(R.id.info_obu_publish_vehicle_plate);
    info_obu_publish_fee_type = findViewById(R.id.info_obu_publish_fee_type);
    info_obu_publish_vehicle_user_type = findViewById(R.id.info_obu_publish_vehicle_user_type);
    info_obu_publish_start_time = findViewById(R.id.info_obu_publish_start_time);
    info_obu_publish_end_time = findViewById(R.id.info_obu_publish_end_time);
    Button btn_obu_publish = findViewById(R.id.btn_obu_publish);
    // The click only hands off to the presenter. Every check and the whole issue chain run there.
    btn_obu_publish.setOnClickListener(v -> {
      getPresenter().publishApply();
    });
  }

  private void initData() {
    // Each extra is a JSON string under a fixed key: order, epActivationInfo or cardPubBaseInfo.
    // JsonUtils turns each one into its bean.
    Bundle bundle = getIntent().getExtras();
    //获取工单信息
    order = JsonUtils.fromJson(bundle.getString("order"), VehicleListRes.RecordDTO.class);
    activationInfo = JsonUtils.fromJson(bundle.getString("epActivationInfo"), EpActivationInfo.class);
    cardPubBaseInfo = JsonUtils.fromJson(bundle.getString("cardPubBaseInfo"), CardPubBaseInfo.class);
  }

  @Override
  public VehicleListRes.RecordDTO getOrder() {
    return order;
  }

  @Override
  public EpActivationInfo getEpActivationInfo() {
    return activationInfo;
  }

  @Override
  public CardPubBaseInfo getCardPubBaseInfo() {
    return cardPubBaseInfo;
  }

  @Override
  public EpObuPublishPresenter createPresenter() {
    return new EpObuPublishPresenter();
  }


}
