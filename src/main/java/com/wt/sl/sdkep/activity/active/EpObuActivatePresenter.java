/*
 * Runs OBU activation as a chain in which each step starts only from the previous step's success.
 * It connects the card reader, builds a 1009 request from the OBU, posts it, writes the returned
 * command plus MAC to the OBU, reports with a 2141 request, then shows a dialog that closes the
 * screen with RESULT_OK. Reader work runs on new threads and results return on the main thread,
 * where each step swaps the loading text. Any failure dismisses loading, shows a toast and ends
 * the chain.
 */
package com.wt.sl.sdkep.activity.active;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.text.TextUtils;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.bean.http.req.Param1009;
import com.wt.sl.sdk.bean.obu.ObuInfoBean;
import com.wt.sl.sdkep.EpConfig;
import com.wt.sl.sdkep.core.EpCallBack;
import com.wt.sl.sdkep.core.EpNoDataCallBack;
import com.wt.sl.sdkep.net.req.obu.EpParam1009;
import com.wt.sl.sdkep.net.req.obu.ObuAct2141Req;
import com.wt.sl.sdkep.net.res.obu.ObuAct1009Res;

import app.base.presenter.BasePresenter;
import app.base.reader.CardChannel;
import app.base.reader.CardReaderManager;
import app.base.reader.CardResponse;
import app.ui.dialog.MessageDialog;
import app.common.ApiException;
import app.common.DefaultObserver;
import obu.card.codec.ObuCodec;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class EpObuActivatePresenter extends BasePresenter<EpObuActivateContract.View> implements EpObuActivateContract.Presenter {

    public BluetoothAdapter mBluetoothAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
  }

  @Override
    public void activateObu() {
        // Stops before any reader work when Bluetooth is off and asks the user to turn it on.
        if (!mBluetoothAdapter.isEnabled()) {
            getView().showToast(R.string.toast_open_ble_please);
            return;
        }
        getView().showLoading("OBU连接中");
        // Reuses an existing reader connection and connects only when needed, emitting connect's
        // success flag. The 20-second timeout turns a hung connect into a TimeoutException, which
        // onError shows as a timeout message.
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            if (CardReaderManager.getInstance().getReader().isConnected()) emitter.onNext(true);
            else emitter.onNext(CardReaderManager.getInstance().getReader().connect().isSuccess());
            emitter.onComplete();
        }).timeout(20, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Boolean>() {

                    @Override
                    public void onError(@NonNull Throwable e) {
                        getView().dismissLoading();
                        if (e instanceof ApiException)
                            getView().showToast(e.getMessage());
                        else if (e instanceof TimeoutException)
                            getView().showToast("OBU连接超时，请重试");
                        else
                            getView().showToast("OBU连接失败，请重试");
                    }

                    @Override
                    public void onNext(@NonNull Boolean b) {
                        // Loading stays up on success because the next step replaces its text
                        // instead of dismissing it.
                        if (b)
                            getOBUActiveTime();
                        else {
                            getView().dismissLoading();
                            getView().showToast("OBU连接失败，请重试");
                        }
                    }
                });
    }

    private void getOBUActiveTime() {
        getView().showLoading("OBU数据读取中");
        Observable.create((ObservableOnSubscribe<Param1009>) emitter -> {
            ObuInfoBean obu = getView().getObuInfo();
            // Copies obuStart and obuEnd into startTime and endTime before the bean is handed to
            // ObuCodec.buildObuRequest.
            obu.startTime = obu.obuStart;
            obu.endTime = obu.obuEnd;
            Param1009 p = ObuCodec.buildObuRequest(CardReaderManager.getInstance().getReader(), obu);
            // An empty cmd, random or obuId is reported as an ApiException, so its message reaches
            // the toast.
            if (TextUtils.isEmpty(p.cmd) || TextUtils.isEmpty(p.random) || TextUtils.isEmpty(p.obuId))
                emitter.onError(new ApiException("读取OBU有效期失败"));
            emitter.onNext(p);
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Param1009>() {
                    @Override
                    public void onError(@NonNull Throwable e) {
                        getView().dismissLoading();
                        if (e instanceof ApiException)
                            getView().showToast(e.getMessage());
                        else
                            getView().showToast("OBU连接失败，请重试");
                    }

                    @Override
                    public void onNext(@NonNull Param1009 param) {
                        goActivateObu(param);
                    }
                });
    }

    private void goActivateObu(Param1009 param) {
        EpParam1009 epParam = new EpParam1009();
        // The ids come from the parsed order and the operation id from the 2140 reply, while
        // hasEtcOptId 1 and type 2 are always sent as fixed values.
        epParam.carId = getView().getOrder().carId;
        epParam.companyId = getView().getOrder().companyId;
        epParam.cmd = param.cmd;
        epParam.hasEtcOptId = 1;
        epParam.etcObuOptId = getView().getRes2140().getEtcObuActiveId();
        epParam.obuId = param.obuId;
        epParam.random = param.random;
        epParam.type = 2;
        epParam.unifiedOrderId = getView().getOrder().unifiedOrderId;
        // The token from the last login is passed as its own argument beside the JSON body.
        getEpServiceApi().etcObuActive1009(
          EpConfig.getIns().getToken(), makeBody(epParam))
                .enqueue(new EpCallBack<ObuAct1009Res>(getView().getCurrActivity()) {

            @Override
            public void onFailure(int code, String msg) {
                getView().dismissLoading();
                getView().showToast(msg);
            }

            @Override
            public void onSuccess(ObuAct1009Res res) {
                // The command written to the OBU is the earlier cmd with the server's MAC
                // appended, e.g. cmd "80DC" and mac "1A2B" give "80DC1A2B".
                String cmd = param.cmd + res.getMac();
                writeObuCmd(cmd);
            }
        });
    }

    private void writeObuCmd(String cmd) {
        getView().showLoading("OBU数据写入中");
        Observable.create((ObservableOnSubscribe<CardResponse>) emitter -> {
            // Sent on the OBU channel. An unsuccessful response becomes an ApiException, so the
            // user sees the activation failure text rather than the generic connection message.
            CardResponse response = CardReaderManager.getInstance().getReader().sendCommand(CardChannel
                    .OBU, cmd);
            if (response.isSuccess()) emitter.onNext(response);
            else emitter.onError(new ApiException("OBU激活命令执行失败，请重试"));
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<CardResponse>() {
                    @Override
                    public void onError(@NonNull Throwable e) {
                        getView().dismissLoading();
                        if (e instanceof ApiException)
                            getView().showToast(e.getMessage());
                        else
                            getView().showToast("OBU连接失败，请重试");
                    }

                    @Override
                    public void onNext(@NonNull CardResponse r) {
                        submitObuActive();
                    }
                });
    }

    private void submitObuActive() {
        getView().showLoading("数据请求中");
        ObuAct2141Req param = new ObuAct2141Req();
        param.carId = getView().getOrder().carId;
        param.companyId = getView().getOrder().companyId;
        // The 2141 report reuses the order ids and the 2140 activation id, and takes obuId from
        // the OBU info bean, not from the obuId the reader returned for 1009.
        param.etcObuActiveId = getView().getRes2140().getEtcObuActiveId();
        param.obuId = getView().getObuInfo().obuId;
        param.unifiedOrderId = getView().getOrder().unifiedOrderId;
        getEpServiceApi().etcObuActive2141(
          EpConfig.getIns().getToken(), makeBody(param))
                .enqueue(new EpNoDataCallBack(getView().getCurrActivity()) {

            @Override
            public void onFailure(int code, String msg) {
                getView().dismissLoading();
                sendFailedMsg(msg);
            }

            @Override
            public void onSuccess(String res) {
                // Loading is still showing here, and goMainAct dismisses it before opening the
                // dialog.
                goMainAct();
            }
        });
    }

    private void goMainAct() {
        getView().dismissLoading();
        // The dialog can't be touched outside or cancelled and has no cancel button, so confirming
        // is the only way out. Confirming sets RESULT_OK and finishes the activity for its caller.
        MessageDialog dialog = new MessageDialog(getView().getCurrActivity());
        dialog.setTouchable(false);
        dialog.setCancelable(false);
        dialog.setIconRes(R.mipmap.ic_obu_active_ok);
        dialog.setContent("OBU激活成功");
        dialog.setShowCancel(false);
        dialog.setSureText("确定");
        dialog.setSureListener(v -> {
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
