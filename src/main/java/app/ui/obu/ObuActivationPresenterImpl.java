/*
 * Activates an OBU as a chain of steps, each starting only after the previous one succeeds. It
 * connects the card reader, builds a request from the OBU, fetches a MAC from the server, writes
 * the command plus MAC to the OBU and reports the activation. Finally a success dialog closes the
 * activity with RESULT_OK. Reader work runs on new threads through RxJava, with results delivered
 * on the main thread, and every failure dismisses the loading indicator and shows a toast, ending
 * the chain. onCreate must run before activateObu, because it sets the adapter that activateObu
 * checks.
 */
package app.ui.obu;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.text.TextUtils;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.bean.http.BaseParam;
import com.wt.sl.sdk.bean.http.req.Param1009;
import com.wt.sl.sdk.bean.http.req.Param2141;
import com.wt.sl.sdk.bean.http.res.MacRes;
import com.wt.sl.sdk.bean.obu.ObuInfoBean;
import com.wt.sl.sdk.core.BaseResponse;
import com.wt.sl.sdk.tools.LogUtil;

import app.base.ApiCallback;
import app.base.presenter.BasePresenter;
import app.base.reader.CardChannel;
import app.base.reader.CardReaderManager;
import app.base.reader.CardResponse;
import app.common.ApiException;
import app.common.DefaultObserver;
import app.common.JsonUtils;
import app.common.LoginManager;
import app.common.RequestBodyFactory;
import obu.card.codec.ObuCodec;
import app.ui.dialog.MessageDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ObuActivationPresenterImpl extends BasePresenter<ObuActivationContract.ObuActivationView> implements ObuActivationContract.ObuActivationPresenter {
  /**
   * Set in onCreate from the default adapter, and read by activateObu to refuse activation while
   * Bluetooth is off.
   */
  public BluetoothAdapter bluetoothAdapter;

  @Override public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
  }

  @Override
  public void onShowObuInfo() {
    ObuInfoBean obuInfo = getView().getObuInfo();
    getView().showObuInfo(obuInfo);
  }

  @Override
  public void activateObu() {
    // Returns before any loading is shown, so with Bluetooth off the user sees only the
    // enable-Bluetooth toast.
    if (!bluetoothAdapter.isEnabled()) {
      getView().showToast(R.string.toast_open_ble_please);
      return;
    }
    getView().showLoading("OBU连接中");
    Observable.create((ObservableEmitter<Boolean> e) -> {
      // An already connected reader is reused; otherwise connect() blocks on this background
      // thread and its success flag is emitted.
      if (CardReaderManager.getInstance().getReader().isConnected()) {
        e.onNext(true);
      }
      else {
        boolean success = CardReaderManager.getInstance().getReader().connect().isSuccess();
        e.onNext(success);
      }

      e.onComplete();
    }).timeout(20, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<Boolean>() {
      @Override public void onError(@NonNull Throwable e) {
        getView().dismissLoading();
        // ApiException messages are shown as they are, and any other error gets a generic
        // connection-failure toast.
        if (e instanceof ApiException) {
          getView().showToast(e.getMessage());
        }
        else if (e instanceof TimeoutException) {
          getView().showToast("OBU连接超时，请重试");
        }
        else {
          getView().showToast("OBU连接失败，请重试");
        }
      }

      @Override public void onNext(@NonNull Boolean aBoolean) {
        // A false connect result ends the chain with a failure toast, while true moves on to
        // reading the OBU.
        if (aBoolean) {
          getOBUActiveTime();
        }
        else {
          getView().dismissLoading();
          getView().showToast("OBU连接失败，请重试");
        }
      }
    });
  }

  private void getOBUActiveTime() {
    getView().showLoading("OBU数据读取中");
    Observable.create((ObservableEmitter<Param1009> e) -> {
      // The view's OBU info is read here on the background thread, not on the main thread.
      ObuInfoBean obuInfo = getView().getObuInfo();
      // startTime and endTime are overwritten with obuStart and obuEnd before the bean is passed
      // to buildObuRequest.
      obuInfo.startTime = obuInfo.obuStart;
      obuInfo.endTime = obuInfo.obuEnd;
      Param1009 param1009 = ObuCodec.buildObuRequest(CardReaderManager.getInstance().getReader(), obuInfo);
      // An empty cmd, random or obuId counts as a failed OBU read and is reported as an
      // ApiException carrying its own message.
      if (TextUtils.isEmpty(param1009.cmd) || TextUtils.isEmpty(param1009.random) || TextUtils.isEmpty(param1009.obuId)) {
        e.onError(new ApiException("读取OBU有效期失败"));
      }
      e.onNext(param1009);
      e.onComplete();
    }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<Param1009>() {
      @Override public void onError(@NonNull Throwable e) {
        getView().dismissLoading();
        if (e instanceof ApiException) {
          getView().showToast(e.getMessage());
        }
        else {
          getView().showToast("OBU连接失败，请重试");
        }
      }

      @Override
      public void onNext(@NonNull Param1009 param1009) {
        goActivateObu(param1009);
      }
    });
  }

  private void goActivateObu(Param1009 param1009) {
    getView().showLoading("数据请求中");
    // clientNo and type 2 are added only after the reader step, just before the parameters go out
    // as request 1009.
    param1009.clientNo = LoginManager.getInstance().getClientNo(getView().getCurrActivity());
    param1009.type = 2;
    getServiceApi().transmitCardInfos(RequestBodyFactory.createJsonBody("1009", JsonUtils.toJson(param1009))).enqueue(new ApiCallback() {
      @Override public void onSuccess(BaseResponse baseResponse) {
        MacRes macRes = JsonUtils.fromJson(baseResponse.getRspData(), MacRes.class);
        // The server's MAC is appended to the command read from the OBU; for cmd "X" and mac "Y",
        // the written command is "XY".
        String cmd = param1009.cmd + macRes.mac;
        writeObuCmd(cmd);
      }

      @Override public void onError(int errorCode, String errorMsg) {
        getView().dismissLoading();
        getView().showToast(errorMsg);
      }
    });
  }

  private void writeObuCmd(String cmd) {
    getView().showLoading("OBU数据写入中");
    Observable.create((ObservableEmitter<CardResponse> e) -> {
      CardResponse rs = CardReaderManager.getInstance().getReader().sendCommand(CardChannel.OBU, cmd);
      // Only a successful reader response lets the chain go on to the activation report; any other
      // response becomes an ApiException toast.
      if (rs.isSuccess()) {
        e.onNext(rs);
      }
      else {
        e.onError(new ApiException("OBU激活命令执行失败，请重试"));
      }
      e.onComplete();
    }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<CardResponse>() {
      @Override
      public void onError(@NonNull Throwable e) {
        getView().dismissLoading();
        if (e instanceof ApiException) {
          getView().showToast(e.getMessage());
        }
        else {
          getView().showToast("OBU连接失败，请重试");
        }
      }

      @Override
      public void onNext(@NonNull CardResponse response) {
        submitObuActive();
      }
    });
  }

  private void submitObuActive() {
    getView().showLoading("数据请求中");
    // The report carries the client number, the operator and the OBU id from the view, and is sent
    // as request 2141.
    BaseParam param2141 = new Param2141();
    param2141.clientNo = LoginManager.getInstance().getClientNo(getView().getCurrActivity());
    param2141.optBy = LoginManager.getInstance().getOptBy(getView().getCurrActivity());
    param2141.obuId = getView().getObuInfo().obuId;
    getServiceApi().transmitCardInfos(RequestBodyFactory.createJsonBody("2141", JsonUtils.toJson(param2141))).enqueue(new ApiCallback() {
      @Override public void onSuccess(BaseResponse baseResponse) {
        LogUtil.e(" OBU激活上报成功 " + baseResponse.toString());
        goMainAct();
      }

      @Override public void onError(int errorCode, String errorMsg) {
        getView().dismissLoading();
        sendFailedMsg(errorMsg);
      }
    });
  }

  private void goMainAct() {
    getView().dismissLoading();
    MessageDialog dialog = new MessageDialog(getView().getCurrActivity());
    // The dialog is set non-touchable, non-cancelable and without a cancel button, leaving its
    // confirm button to set RESULT_OK and finish the activity.
    dialog.setTouchable(false);
    dialog.setCancelable(false);
    dialog.setIconRes(R.mipmap.ic_obu_active_ok);
    dialog.setContent("OBU激活成功");
    dialog.setShowCancel(false);
    dialog.setSureText("确定");
    dialog.setSureListener(view -> {
      dialog.dismiss();
      getView().getCurrActivity().setResult(Activity.RESULT_OK);
      getView().getCurrActivity().finish();
    });
    dialog.create();
    dialog.show();
  }

  private void sendFailedMsg(String msg) {
    getView().dismissLoading();
    getView().showToast(msg);
  }
}
