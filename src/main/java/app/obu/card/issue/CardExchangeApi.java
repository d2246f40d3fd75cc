/*
 * Reports the result of a card exchange or an OBU exchange to the server through static calls.
 * Each call first tells the callback it has started. It then fills a request object, serialises it
 * to JSON and sends it through the shared HTTP manager with a type code and a business code. The
 * reply is only logged, and the caller learns the outcome through ExchangeCallback.
 */
package app.obu.card.issue;

import androidx.annotation.NonNull;

import com.wt.sl.sdk.bean.http.req.Param1061;
import com.wt.sl.sdk.bean.http.req.Param1141;
import com.wt.sl.sdk.core.BaseResponse;
import com.wt.sl.sdk.core.net.BaseReq;
import com.wt.sl.sdk.tools.LogUtil;

import app.base.ApiCallback;
import app.base.TransmitCardApi;
import app.base.HttpManager;
import app.common.JsonUtils;
import app.common.RequestBodyFactory;

public class CardExchangeApi {
  //上报卡换卡结果
  public static void submitCardExchange(@NonNull String exchangeOrderId, @NonNull String tradeNo, @NonNull String newECardNo, @NonNull String changeDes, @NonNull ExchangeCallback callback) {
    // onStart runs synchronously, before the request is built or queued, so the caller can show
    // progress at once.
    callback.onStart("换补卡结果上报中");
    Param1061 param = new Param1061();
    param.exchangeOrderId = exchangeOrderId;
    param.tradeNo = tradeNo;
    param.newECardNo = newECardNo;
    param.changeDes = changeDes;
    String content = JsonUtils.toJson(param);
    // Sent as type 1061 under business code HK; the response data is logged but not parsed.
    HttpManager.getInstance().create(TransmitCardApi.class).transmitCardInfos(RequestBodyFactory.createJsonBodyWithType("1061", content, BaseReq.BusinessCode.HK)).enqueue(new ApiCallback() {
      @Override public void onSuccess(BaseResponse baseResponse) {
        LogUtil.d("换补卡结果是：" + baseResponse.getRspData());
        callback.onSuccess();
      }

      // The server's error code and message are dropped, and the callback gets a fixed retry
      // message instead.
      @Override public void onError(int errorCode, String errorMsg) {
        callback.onFail("换补卡结果推送失败，请重试。");
      }
    });
  }

  //上报OBU换补卡结果
  public static void submitObuExchange(@NonNull String exchangeOrderId, @NonNull String obuId, @NonNull String tradeNo, @NonNull ExchangeCallback callback) {
    callback.onStart("OBU换补结果上报中");
    Param1141 param = new Param1141();
    param.obuId = obuId;
    param.exchangeOrderId = exchangeOrderId;
    param.tradeNo = tradeNo;
    // The OBU report is always flagged self-serve; the card report has no such field set.
    param.selfServe = true;
    String content = JsonUtils.toJson(param);
    // Same flow as the card report, but sent as type 1141 under business code HQ.
    HttpManager.getInstance().create(TransmitCardApi.class).transmitCardInfos(RequestBodyFactory.createJsonBodyWithType("1141", content, BaseReq.BusinessCode.HQ)).enqueue(new ApiCallback() {
      @Override public void onSuccess(BaseResponse baseResponse) {
        LogUtil.d("换补OBU结果是：" + baseResponse.getRspData());
        callback.onSuccess();
      }

      @Override public void onError(int errorCode, String errorMsg) {
        callback.onFail("OBU换补结果推送失败，请重试。");
      }
    });
  }

  public interface ExchangeCallback {
    void onStart(String msg);
    void onSuccess();
    void onFail(String msg);
  }

}
