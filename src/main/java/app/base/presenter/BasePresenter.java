/*
 * Base of presenters: it holds the view, receives the activity's lifecycle callbacks as empty
 * hooks to override, and offers the two backend service interfaces plus a JSON request-body
 * helper.
 */
package app.base.presenter;

import android.os.Bundle;

import com.google.gson.Gson;
import com.wt.sl.sdkep.net.EpApiService;
import com.wt.sl.sdkep.net.EpRetrofitMgr;

import app.base.HttpManager;
import app.base.TransmitCardApi;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Presenter bound to a view by MVPActivity, which forwards its lifecycle callbacks here.
 */
public abstract class BasePresenter<V extends BaseView> {

    private V view;

    public void setView(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onCreatePosted(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    /** The card/OBU issuing backend. */
    public TransmitCardApi getServiceApi() {
        // Returns a new service proxy on each call, built on HttpManager's shared Retrofit.
        return HttpManager.getInstance().create(TransmitCardApi.class);
    }

    /** The enterprise issuing backend. */
    public EpApiService getEpServiceApi() {
        return EpRetrofitMgr.getInstance().create(EpApiService.class);
    }

    public RequestBody makeBody(Object param) {
        // Serializes with a fresh Gson into a UTF-8 JSON body; for example, an object with field k
        // set to 1 becomes {"k":1}.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(param));
    }
}
