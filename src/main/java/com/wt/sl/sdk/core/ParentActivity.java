/*
 * Base activity that inflates the subclass layout as the content view, optionally wires a shared
 * title bar, and offers permission checks and activity navigation. Navigation and finishing go
 * through getCurrActivity, which returns this unless a subclass overrides it.
 */
package com.wt.sl.sdk.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.tools.LogUtil;

public abstract class ParentActivity extends AppCompatActivity {

    public View rootView;
    public LayoutInflater inflater;
    public ImageView btnTitleBack;
    public TextView tvTitleTitle;
    public View btnTitleRight;

    public abstract int getLayoutId();
    public boolean needInitTitleBar(){
        return false;
    }

    /**
     * The layout must contain views with the ids tv_title_title, btn_title_back and
     * btn_title_right. If one is missing, findViewById returns null and the listener call throws.
     */
    private void initTitleBar(){
        tvTitleTitle = findViewById(R.id.tv_title_title);
        btnTitleBack = findViewById(R.id.btn_title_back);
        btnTitleBack.setOnClickListener(this::onBackClick);
        btnTitleRight = findViewById(R.id.btn_title_right);
        btnTitleRight.setOnClickListener(this::onTitleRightClick);
    }

    public void setTitleText(String text){
        if(tvTitleTitle!=null){
            tvTitleTitle.setText(text);
        }
    }

    public void setTitleText(int strId){
        if(tvTitleTitle!=null){
            tvTitleTitle.setText(strId);
        }
    }

    /**
     * Unlike setTitleText, this is not null-checked, so call it only after the title bar has been
     * initialised. INVISIBLE keeps the button's space in the layout.
     */
    public void setTitleBackEnable(boolean enable){
        btnTitleBack.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTitleRightEnable(boolean enable){
        btnTitleRight.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void onBackClick(View v){
        onBackPressed();
    }

    public void onTitleRightClick(View v){
        LogUtil.d("菜单按钮被点击");
    }

    public ParentActivity getCurrActivity(){
        return this;
    }

    public View getRootView() {
        return rootView;
    }

    public LayoutInflater inflater(){
        return inflater;
    }

    /**
     * Returns false at the first denied permission and true when every one is granted. An empty
     * array yields true.
     */
    public boolean checkPermission(String[] permissions ){
        for(String permission : permissions){
            if(ContextCompat.checkSelfPermission(this,permission)==PackageManager.PERMISSION_DENIED){
                return false;
            }
        }
        return  true;
    }

    public void currFinish(){
        getCurrActivity().finish();
    }

    public <Clazz> void gotoActivity(Class<Clazz> clazz){
        gotoActivity(clazz,null);
    }

    /**
     * A null extras bundle just starts the target activity without extras.
     */
    public <Clazz> void gotoActivity(Class<Clazz> clazz,@Nullable Bundle extras){
        Intent intent = getIntent(clazz);
        if(extras!=null){
            intent.putExtras(extras);
        }
        getCurrActivity().startActivity(intent);
    }

    public <Clazz> Intent getIntent(Class<Clazz> clazz){
        return new Intent(getCurrActivity(),clazz);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices skip it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getCurrActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        inflater = LayoutInflater.from(this);
        // The view is inflated without a parent, so the root's XML layout params are not applied;
        // setContentView then sizes it to fill the window.
        rootView = inflater.inflate(getLayoutId(),null);
        setContentView(rootView);
        // This must come after setContentView, because initTitleBar looks up its views in the
        // content.
        if(needInitTitleBar()){
            initTitleBar();
        }
    }
}
