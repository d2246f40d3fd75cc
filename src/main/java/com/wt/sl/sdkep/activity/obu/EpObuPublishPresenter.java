/*
 * Runs the OBU issue as a chain of asynchronous steps after local checks on Bluetooth, user type
 * and plate. The chain connects the card reader, then requests issue data (8005). It sends the
 * encoded vehicle write (1009 type 1) and runs the returned command on the OBU. It then sends the
 * time write (1009 type 2) and runs that command. Finally it confirms the issue (1141) and offers
 * to go on to the install screen. Reader work runs on a new thread with results observed on the
 * main thread, network calls use enqueue callbacks, and each step starts the next only from its
 * success path. The 8005 reply fills two fields that the later 1009 and 1141 requests reuse.
 */
package com.wt.sl.sdkep.activity.obu;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.wt.sl.sdk.R;
import com.wt.sl.sdk.bean.CardPubBaseInfo;
import com.wt.sl.sdk.bean.http.req.Param1009;
import com.wt.sl.sdk.bean.obu.ObuInfoBean;
import com.wt.sl.sdk.bean.obu.VehicleBean;
import com.wt.sl.sdk.tools.LogUtil;
import com.wt.sl.sdkep.EpConfig;
import com.wt.sl.sdkep.activity.sketch.EpSketchShowInstallActivity;
import com.wt.sl.sdkep.core.EpCallBack;
import com.wt.sl.sdkep.core.EpNoDataCallBack;
import com.wt.sl.sdkep.net.req.obu.EpParam1009;
import com.wt.sl.sdkep.net.req.obu.EpParam1141;
import com.wt.sl.sdkep.net.req.obu.EpParam8005;
import com.wt.sl.sdkep.net.res.obu.EpActivationInfo;
import com.wt.sl.sdkep.net.res.obu.ObuAct1009Res;
import com.wt.sl.sdkep.net.res.obu.ObuPubApply8005Res;

import app.base.presenter.BasePresenter;
import app.base.reader.CardChannel;
import app.base.reader.CardReaderManager;
import app.base.reader.CardResponse;
import app.ui.dialog.MessageDialog;
import app.common.JsonUtils;
import app.common.LoginManager;
import app.common.ApiException;
import app.common.DefaultObserver;
import obu.card.codec.ObuCodec;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class EpObuPublishPresenter extends BasePresenter<EpObuPublishContract.View> implements EpObuPublishContract.Presenter {

  /**
   * Set only when the 8005 reply carries vehicle data. It is sent as etcObuOptId in both 1009
   * requests and as etcObuIssueId in the 1141 confirmation.
   */
  public int etcObuIssueId8005;//8005返回etcObuIssueId
  /**
   * Set with etcObuIssueId8005 from the same 8005 reply, and sent back only in the 1141
   * confirmation.
   */
  public String tradeNo;//8005返回tradeNo

  @Override
  public void publishApply() {
    // Stops with a toast when the default Bluetooth adapter is off, before any reader connection
    // is tried.
    if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
      getView().showToast(R.string.toast_open_ble_please);
      return;
    }
    //激活是的obu和卡信息
    EpActivationInfo activationInfo = getView().getEpActivationInfo();
    CardPubBaseInfo cardPubBaseInfo = getView().getCardPubBaseInfo();

    //判断卡内用户类型和OBU车辆用户类型是否相同
    int cVehUserType = cardPubBaseInfo.getUserType();
    // Card user types 15, 16 and 17 are folded to 0 before comparing. For example, a card holding
    // 16 matches an OBU vehicle user type of 0, while a card holding 27 must match 27 exactly.
    if (cVehUserType == 15 ||
      cVehUserType == 16 ||
      cVehUserType == 17) {
      cVehUserType = 0;
    }
    //保存的用户类型
    int obuVehUserType = activationInfo.vehicle.vehUserType;
    // The type check below runs only after this equality check passes, so by then the OBU type
    // also equals the folded card type.
    if (obuVehUserType != cVehUserType) {
      getView().showToast("卡内车辆用户类型和OBU车辆用户类型不符，不能发行");
      return;
    }
    //OBU 可发行用户类型为27，24，0，28
    if (obuVehUserType != 0 &&
      obuVehUserType != 27 &&
      obuVehUserType != 24 &&
      obuVehUserType != 28) {
      getView().showToast("车辆用户类型只支持普通车和牵引拖挂车");
      return;
    }

    //判断卡内车牌和车辆OBU的车牌是否相同
    if (!cardPubBaseInfo.getPlateNo().equals(activationInfo.vehicle.vehPlate)) {
      getView().showToast("卡内车牌号与应该发行的车牌号不一致");
      return;
    }
    // All local checks have passed. Each later step replaces this loading text, and it is cleared
    // on any failure or when 1141 returns.
    getView().showLoading("OBU发行中");
    // Emits true at once if the reader channel is already connected; otherwise it emits the
    // success flag of a blocking connect. The 20-second timeout turns a hung connect into a
    // TimeoutException that onError reports.
    Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
      if (CardReaderManager.getInstance().getChannel().isConnected()) {
        emitter.onNext(true);
      } else {
        CardResponse response = CardReaderManager.getInstance().getChannel().connect();
        emitter.onNext(response.isSuccess());
      }
      emitter.onComplete();

    })
      .timeout(20, TimeUnit.SECONDS)
      .subscribeOn(Schedulers.newThread())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new DefaultObserver<Boolean>() {
        @Override
        public void onError(@NonNull Throwable e) {
          getView().dismissLoading();
          // An ApiException message is shown as it is, while timeouts and any other error get
          // fixed retry texts. The same split recurs in each onError below.
          if (e instanceof ApiException) {
            getView().showToast(e.getMessage());
          } else if (e instanceof TimeoutException) {
            getView().showToast("OBU连接超时，请重试");
          } else {
            getView().showToast("OBU连接失败，请重试");
          }
        }

        @Override
        public void onNext(@NonNull Boolean aBoolean) {
          // false means connect returned an unsuccessful response rather than throwing, so it is
          // reported here instead of in onError.
          if (aBoolean) {
            //发行申请
            getPublishApply();
          } else {
            getView().dismissLoading();
            getView().showToast("OBU连接失败，请重试");
          }
        }
      });
  }

  private void getPublishApply() {
    getView().showLoading("请求数据中");
    // The 8005 request combines the order ids with the OBU ids from activation. Its reply provides
    // the vehicle data to write and the ids later steps need.
    EpParam8005 mParam = new EpParam8005();
    mParam.carId = getView().getOrder().carId;
    mParam.companyId = getView().getOrder().companyId;
    mParam.unifiedOrderId = getView().getOrder().unifiedOrderId;
    mParam.obuId = getView().getEpActivationInfo().obuId;
    mParam.etcObuIssueId = getView().getEpActivationInfo().etcObuIssueId;

    getEpServiceApi().etcObuIssue8005(EpConfig.getIns().getToken(), makeBody(mParam))
      .enqueue(new EpCallBack<ObuPubApply8005Res>(getView().getCurrActivity()) {
        @Override
        public void onSuccess(ObuPubApply8005Res obuPubRes) {
          LogUtil.i( "8005返回");
          //返回车辆信息写入OBU
          if (obuPubRes.getVehicle() != null) {
            etcObuIssueId8005 = obuPubRes.getEtcObuIssueId();
            tradeNo = obuPubRes.getTradeNo();
            LogUtil.i( "8005车辆信息" + JsonUtils.toJson(obuPubRes.getVehicle()));
            //车辆信息写入OBU
            writeOBUVehicle(obuPubRes.getVehicle());
          } else {
            getView().dismissLoading();
            getView().showToast("请求数据失败，请重试");
          }
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
          getView().dismissLoading();
          getView().showToast(errorMsg);
        }
      });

  }



  private void writeOBUVehicle(VehicleBean vehicleBean) {
    getView().showLoading("数据请求中");
    // Builds the vehicle write request from the reader channel and the 8005 vehicle data off the
    // main thread. An empty obuId, cmd or random aborts the chain with an ApiException.
    Observable.create((ObservableOnSubscribe<Param1009>) e -> {
      //编码车辆信息
      Param1009 param1009 = ObuCodec.buildVehicleRequest(
        CardReaderManager.getInstance().getChannel(), vehicleBean);

      if (TextUtils.isEmpty(param1009.obuId) ||
        TextUtils.isEmpty(param1009.cmd) || TextUtils.isEmpty(param1009.random)) {
        e.onError(new ApiException("执行卡发行命令失败，请重试"));
      } else {
        //1车辆信息  2时间信息
        param1009.type = 1;
        e.onNext(param1009);
      }
    }).subscribeOn(Schedulers.newThread())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new DefaultObserver<Param1009>() {
        @Override
        public void onError(@NonNull Throwable e) {
          e.printStackTrace();
          getView().dismissLoading();
          if (e instanceof ApiException) {
            getView().showToast(e.getMessage());
          } else if (e instanceof TimeoutException) {
            getView().showToast("OBU连接超时，请重试");
          } else {
            getView().showToast("OBU连接失败，请重试");
          }
        }

        @Override
        public void onNext(@NonNull Param1009 param1009) {
          //写入OBU 车辆信息
          writeObuVehicleOrTime(param1009);
        }
      });
  }

  /**
   * Runs the server-completed vehicle command on the OBU channel. On success it builds the type 2
   * time request from the activation start and end times with state 00, which goes back through
   * writeObuVehicleOrTime.
   */
  private void writeObuTimeActivation(String returnOBU) {



    getView().showLoading("OBU数据写入中");
    LogUtil.i( "车辆信息---->"+ returnOBU);
    Observable.create((ObservableOnSubscribe<Param1009>) e -> {
      //OBU命令执行结果
      CardResponse response = CardReaderManager.getInstance().getChannel().executeCommand(
        CardChannel.OBU_CHANNEL, returnOBU);
      LogUtil.i( "obu命令执行结果-->" + response.toString());
      if (response.isSuccess()) {
        //准备上报数据
        ObuInfoBean obuInfoBean = new ObuInfoBean();
        obuInfoBean.startTime = getView().getEpActivationInfo().startTime;
        obuInfoBean.endTime = getView().getEpActivationInfo().endTime;
        obuInfoBean.stateStr = "00";

        //准备上报数据
        Param1009 param1009 = ObuCodec.buildObuRequest(
          CardReaderManager.getInstance().getChannel(), obuInfoBean);
        // An empty obuId, cmd or random from the time encoder fails this step with the same
        // message as a failed command.
        if (TextUtils.isEmpty(param1009.obuId) ||
          TextUtils.isEmpty(param1009.cmd) || TextUtils.isEmpty(param1009.random)) {
          e.onError(new ApiException("OBU命令执行失败，请重试"));
          e.onComplete();
        } else {
          param1009.type = 2;
          e.onNext(param1009);
          e.onComplete();

        }
      } else {
        e.onError(new ApiException("OBU命令执行失败，请重试"));
        e.onComplete();
      }
    }).subscribeOn(Schedulers.newThread())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new DefaultObserver<Param1009>() {
        @Override
        public void onError(@NonNull Throwable e) {
          getView().dismissLoading();
          if (e instanceof ApiException) {
            getView().showToast(e.getMessage());
          } else if (e instanceof TimeoutException) {
            getView().showToast("OBU连接超时，请重试");
          } else {
            getView().showToast("OBU连接失败，请重试");
          }
        }

        @Override
        public void onNext(@NonNull Param1009 param1009) {
          writeObuVehicleOrTime(param1009);
        }
      });
  }

  /**
   * 电子标签时间信息写入
   */
  private void writeObuTime(String returnOBU) {
    // Runs the server-completed time command on the OBU channel. Only a successful response moves
    // on to the 1141 confirmation.
    getView().showLoading("OBU信息写入中");
    Observable.create((ObservableOnSubscribe<CardResponse>) e -> {
      //OBU命令执行结果
      CardResponse response = CardReaderManager.getInstance().getChannel().executeCommand(
        CardChannel.OBU_CHANNEL, returnOBU);
      LogUtil.i( "obu命令执行结果---->" + response.getMessage());
      if (response.isSuccess()) {
        e.onNext(response);
      } else {
        e.onError(new ApiException("OBU数据写入失败，请重试"));
      }
      e.onComplete();
    }).subscribeOn(Schedulers.newThread())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new DefaultObserver<CardResponse>() {
        @Override
        public void onError(@NonNull Throwable e) {
          getView().dismissLoading();
          if (e instanceof ApiException) {
            getView().showToast(e.getMessage());
          } else if (e instanceof TimeoutException) {
            getView().showToast("OBU连接超时，请重试");
          } else {
            getView().showToast("OBU连接失败，请重试");
          }
        }

        @Override
        public void onNext(@NonNull CardResponse response) {
          // The response content is not inspected, and success alone triggers confirmation.
          confirmObuPubSuccess();
        }
      });
  }

  /**
   * 确认发行成功
   */
  private void confirmObuPubSuccess() {
    // Relies on etcObuIssueId8005 and tradeNo from the earlier 8005 success, combined with the
    // order ids and the activation obuNo.
    getView().showLoading("OBU数据校验中");
    EpParam1141 mParam = new EpParam1141();
    mParam.carId = getView().getOrder().carId;
    mParam.companyId = getView().getOrder().companyId;
    mParam.etcObuIssueId = etcObuIssueId8005;
    mParam.selfServe = false;
    mParam.tradeNo = tradeNo;
    mParam.unifiedOrderId = getView().getOrder().unifiedOrderId;
    mParam.obuNo = getView().getEpActivationInfo().obuNo;

    getEpServiceApi().etcObuIssue1141(EpConfig.getIns().getToken(), makeBody(mParam))
      .enqueue(new EpNoDataCallBack(getView().getCurrActivity()) {
        @Override
        public void onFailure(int errorCode, String errorMsg) {

          getView().dismissLoading();
          // An empty server message falls back to a generic retry text.
          getView().showToast(TextUtils.isEmpty(errorMsg) ? "数据获取失败，请重试" : errorMsg);
        }

        @Override
        public void onSuccess(String responseStr) {
          getView().dismissLoading();
          showPubObuOk();
        }
      });

  }

  /**
   * 发行成功提示
   */
  private void showPubObuOk() {
    // Both buttons close this screen. Cancel just finishes it. Confirm first starts
    // EpSketchShowInstallActivity with the order serialised as JSON under the order key.
    MessageDialog dialog = new MessageDialog(getView().getCurrActivity());
    dialog.setTitle("发行OBU成功");
    dialog.setContent("发行OBU成功，是否前往激活OBU");
    dialog.setCancelable(false);
    dialog.setTouchable(false);
    dialog.setShowCancel(true);
    dialog.setIconRes(0);
    dialog.setCancelText("取消");
    dialog.setCancelListener(v -> {
      dialog.dismiss();
      getView().getCurrActivity().finish();
    });
    dialog.setSureText("确定");
    dialog.setSureListener(v -> {
      dialog.dismiss();
      Bundle bundle = new Bundle();
      //获取工单信息
      bundle.putString("order", new Gson().toJson(getView().getOrder()));
      Intent mIntent = new Intent(getView().getCurrActivity(), EpSketchShowInstallActivity.class);
      mIntent.putExtras(bundle);
      //获取到了要进入激活的
      getView().getCurrActivity().startActivity(mIntent);
      getView().getCurrActivity().finish();
    });
    dialog.create();
    dialog.show();
  }

  /**
   * 发行时时间和车辆信息时间写入
   *
   * @param param1009
   */
  private void writeObuVehicleOrTime(Param1009 param1009) {
    // Shared by both write stages: type 1 carries the encoded vehicle command and type 2 the time
    // command. The same type field decides what happens with the server reply.
    getView().showLoading("数据请求中");
    param1009.clientNo = LoginManager.getInstance().getClientNo(getView().getCurrActivity());
    param1009.obuId = getView().getEpActivationInfo().obuId;
    EpParam1009 mParam1009 = new EpParam1009();
    mParam1009.carId = getView().getOrder().carId;
    mParam1009.cmd = param1009.cmd;
    mParam1009.companyId = getView().getOrder().companyId;
    mParam1009.etcObuOptId = etcObuIssueId8005;
    mParam1009.obuId = getView().getEpActivationInfo().obuId;
    mParam1009.random = param1009.random;
    mParam1009.type = param1009.type;
    mParam1009.unifiedOrderId = getView().getOrder().unifiedOrderId;
    getEpServiceApi().etcObuIssue1009(EpConfig.getIns().getToken(), makeBody(mParam1009))
      .enqueue(new EpCallBack<ObuAct1009Res>(getView().getCurrActivity()) {
        @Override
        public void onSuccess(ObuAct1009Res obuAct1009Res) {
          // The reply value is appended to the original cmd, and the joined string is the command
          // run on the OBU next. For example, cmd X and reply Y give XY.
          String returnOBU = obuAct1009Res.getMac();
          // Type 1 goes on to run the vehicle command and then builds the time request. Any other
          // type runs the time command and then confirms the issue.
          if (param1009.type == 1) {
            //电子标签车辆信息写入
            StringBuilder sb = new StringBuilder()
              .append(param1009.cmd).append(returnOBU);
            writeObuTimeActivation(sb.toString());
          } else {
            //电子标签时间信息写入
            StringBuilder sb = new StringBuilder()
              .append(param1009.cmd).append(returnOBU);
            writeObuTime(sb.toString());
          }
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
          getView().dismissLoading();
          getView().showToast(TextUtils.isEmpty(errorMsg) ? "数据获取失败，请重试" : errorMsg);
        }
      });
  }
}
