/*
 * Shows an install-instructions screen for one order and then passes the order to the device
 * connection screen in activation mode. onCreate sets the title, then initData decodes the order
 * from the "order" extra, then initView wires the next button. On click, the button turns the
 * order back into JSON and starts EpObuConnectActivity with the "active" action value.
 */
package com.wt.sl.sdkep.activity.sketch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.wt.sl.sdk.R;
import com.wt.sl.sdk.core.ParentActivity;
import com.wt.sl.sdkep.activity.connect.EpObuConnectActivity;
import com.wt.sl.sdkep.net.res.VehicleListRes;
import com.wt.sl.sdkep.util.EpActionEnum;

import app.common.JsonUtils;

public class EpSketchShowInstallActivity extends ParentActivity {


    public Button btn_next;

    public VehicleListRes.RecordDTO order;

    /**
     * Expects the launching intent to carry extras with an "order" string holding the record as
     * JSON, as EpHandleOrdersHolder.doActive supplies; the decoded record is kept for the
     * next-button click.
     */
    private void initData() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String orderStr = extras.getString("order");
        order = JsonUtils.fromJson(orderStr, VehicleListRes.RecordDTO.class);
    }

    private void initView() {
        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("action", EpActionEnum.active.getValue());
                bundle.putString("order", new Gson().toJson(order));
                Intent intent = new Intent(EpSketchShowInstallActivity.this, EpObuConnectActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing here means backing out of the connection screen skips this instruction
                // screen and returns to whatever screen is beneath it.
                finish();
            }
        });

    }

    @Override
    public boolean needInitTitleBar() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sketch_show_install;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("设备安装");
        initData();
        initView();
    }
}
