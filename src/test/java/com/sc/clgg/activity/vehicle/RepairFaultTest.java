/*
 * Covers two forms. The repair form refuses a plate without a description, then files exactly one
 * work order once a description is typed. The fault screen looks up a VIN's stored fault codes and
 * shows one "code description" line per fault. An unknown VIN shows "车辆不存在" instead.
 */
package com.sc.clgg.activity.vehicle;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.sc.clgg.R;
import com.sc.clgg.activity.vehicle.fault.FaultDiagnosisActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.HomeApi;
import server.VehicleApi;

/** A repair request goes out as a work order (one without a description is refused); fault codes of a VIN. */
@RunWith(RobolectricTestRunner.class)
public class RepairFaultTest extends VehicleTestBase {
    @Test
    public void repairRequest() {
        // VehicleTestBase clears only VehicleApi, so this test empties HomeApi's work orders
        // itself before counting them.
        HomeApi.workOrders.clear();
        RepairActivity repair = Robolectric.buildActivity(RepairActivity.class).setup().get();
        ((EditText) repair.findViewById(R.id.et_repair_car_no)).setText("川A10001");
        repair.findViewById(R.id.btn_repair_submit).performClick();
        // The first submit has a plate but no description, so it only toasts and files nothing.
        await(() -> "请填写问题描述".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) repair.findViewById(R.id.et_repair_desc)).setText("刹车异响");
        repair.findViewById(R.id.btn_repair_submit).performClick();
        await(repair::isFinishing);
        assertEquals(1, HomeApi.workOrders.size());
        // The typed plate is stored in the order under the key "name".
        assertEquals("川A10001", HomeApi.workOrders.get(0).get("name"));
    }

    @Test
    public void faultCodes() {
        fleet();
        // Two faults for VIN1. The result joins them in the order they were added, one line each.
        VehicleApi.faults.add(VehicleApi.map("vin", VIN1, "code", "P0300", "desc", "随机失火"));
        VehicleApi.faults.add(VehicleApi.map("vin", VIN1, "code", "P0171", "desc", "混合气过稀"));
        FaultDiagnosisActivity fault = Robolectric.buildActivity(FaultDiagnosisActivity.class).setup().get();
        TextView result = fault.findViewById(R.id.tv_fault_result);
        ((EditText) fault.findViewById(R.id.et_fault_vin)).setText(VIN1);
        fault.findViewById(R.id.btn_fault_diagnose).performClick();
        await(() -> result.length() > 0);
        assertEquals("P0300 随机失火\nP0171 混合气过稀", result.getText().toString());
        ((EditText) fault.findViewById(R.id.et_fault_vin)).setText("LVIN0000000009999");
        fault.findViewById(R.id.btn_fault_diagnose).performClick();
        // The result already holds text from the first lookup, so wait for this exact text rather
        // than for a non-empty result.
        await(() -> "车辆不存在".equals(result.getText().toString()));
    }
}
