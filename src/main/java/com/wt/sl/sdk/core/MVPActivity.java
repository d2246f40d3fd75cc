/*
 * Ties a presenter to the activity lifecycle. onCreate creates the presenter and binds this
 * activity as its view, and each later callback runs the superclass step first and then forwards
 * to the presenter. The view methods the presenter calls are posted to the UI thread, and one
 * lazily built progress dialog serves every loading request.
 */
package com.wt.sl.sdk.core;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.base.presenter.BasePresenter;
import app.base.presenter.BaseView;
import app.common.UiUtils;
import app.ui.dialog.ProgressDialog;

public abstract class MVPActivity<XView extends BaseView,T extends BasePresenter<XView>> extends ParentActivity implements BaseView {

    public T presenter;
    public ProgressDialog progressDialog;

    public abstract T createPresenter();

    public T getPresenter(){
        return presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate inflates and sets the layout first, so the presenter's onCreate already
        // sees the views. The presenter stays null until this point.
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // This cast is unchecked: by erasure it only checks BaseView here. Subclasses must also
        // implement XView, or the presenter fails when it uses the view.
        presenter.setView((XView) this);
        presenter.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        presenter.onCreatePosted(savedInstanceState);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        presenter.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void dismissLoading() {
        // runOnUiThread runs the action at once when already on the UI thread, so presenters may
        // call these view methods from worker threads.
        runOnUiThread(this::dismissProgressDialog);
    }

    @Override
    public void showLoading(int strId) {
        runOnUiThread(() -> showProgressDialog(strId));
    }

    @Override
    public void showToast(int msgId) {
        runOnUiThread(() -> toast(msgId));
    }

    public void toast(int msgId){
        getCurrActivity().runOnUiThread(()->{
            UiUtils.showToastRes(getCurrActivity(),msgId);
        });
    }

    @Override
    public void showLoading(String hint) {
        runOnUiThread(() -> showProgressDialog(hint));
    }

    @Override
    public void showToast(String message) {
        toast(message);
    }

    public void toast(String message){
        getCurrActivity().runOnUiThread(()->UiUtils.showToast(getCurrActivity(),message));
    }

    private void showProgressDialog(int id){
        initProgressDialog();
        progressDialog.setContentRes(id);
        progressDialog.show();
    }

    private void showProgressDialog(String hint){
        initProgressDialog();
        progressDialog.setContent(hint);
        progressDialog.show();
    }

    /**
     * The dialog is built on first use and then reused, so later calls only change its text before
     * showing it again.
     */
    private void initProgressDialog(){
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setTouchable(false);
            progressDialog.create();
        }
    }

    private void dismissProgressDialog(){
        // This does nothing when no dialog was ever built or when it is already hidden.
        if(progressDialog!=null){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }
}
