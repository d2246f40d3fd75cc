/*
 * Drives the application-status list through two returned applications that are seeded in EtcApi
 * with statuses "3" and "9" and their audit remarks. The status-3 row opens the
 * supplementary-materials screen, which refuses to commit with no photo and finishes once one
 * photo is added. The status-9 row opens a dialog whose modify button leads to the resubmission
 * form, where the owner name is changed. The closing assertions read EtcApi: the new owner name is
 * stored under the plate, and both applications end at status "0".
 */
package com.sc.clgg.activity.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sc.clgg.R;
import com.sc.clgg.activity.etc.opencard.ReSubmitUserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.login.TestLogin;
import server.EtcApi;

/** The application list with statuses; a returned one gets documents (3), another is corrected and resubmitted (9). */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTrackingTest extends EtcFlow {
    @Test
    public void returnedApplicationsAreSupplementedAndResubmitted() throws Exception {
        String user = TestLogin.logIn("13900000037");
        String supplement = EtcApi.addApplication(user, "陕A00003", "3", "行驶证不清晰");
        String change = EtcApi.addApplication(user, "陕A00009", "9", "车型有误");
        EtcApi.invitationCodes.add("INV");
        ApplyStateActivity states = launch(ApplyStateActivity.class, new Intent());
        // Waiting for the second row's "returned for modification" label makes sure both rows are
        // loaded before the list is read again.
        await(() -> listTexts(states, R.id.rv).contains("退回修改"));
        List<String> shown = listTexts(states, R.id.rv);
        assertTrue(shown.contains("车牌:  陕A00003") && shown.contains("退回补件") && shown.contains("车牌:  陕A00009"));

        // Row 0 is taken to be the status-3 application, following the order the list shows the
        // rows in.
        row(states, R.id.rv, 0).findViewById(R.id.tv_car_title).performClick();
        SupMaterialActivity documents = follow(states, SupMaterialActivity.class);
        await(() -> ((TextView) documents.findViewById(R.id.tv_audit_opinion)).getText().toString().equals("审核意见：行驶证不清晰"));
        documents.findViewById(R.id.commit).performClick();
        // Committing with no photo only shows this toast and leaves the screen open, so the same
        // screen gets the photo next.
        assertEquals("请至少提交一项补充材料。", ShadowToast.getTextOfLatestToast());
        photo(documents, row(documents, R.id.recyclerView, 0).findViewById(R.id.iv_pic), "report");
        documents.findViewById(R.id.commit).performClick();
        await(documents::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        // The next tap follows the earlier list tap closely, so the clock is moved on for the
        // app's tap guard to accept it.
        later();
        row(states, R.id.rv, 1).findViewById(R.id.tv_car_title).performClick();
        // The dialog can appear after the click returns, so the wait checks both that a dialog
        // exists and that it already holds the modify button.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvToModi) != null);
        assertEquals("审核意见：车型有误", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvAuditOpi)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvToModi).performClick();
        ReSubmitUserInfoActivity edit = follow(states, ReSubmitUserInfoActivity.class);
        // The form is prefilled from the stored application, so the seeded owner name shows before
        // it is edited.
        assertEquals("张三", ((EditText) edit.findViewById(R.id.etOwner)).getText().toString());
        ((EditText) edit.findViewById(R.id.etOwner)).setText("王五");
        edit.findViewById(R.id.tvResubmit).performClick();
        await(edit::isFinishing);
        assertEquals("王五", EtcApi.fieldsOf("陕A00009").get("ownerName"));
        // Both applications end at status "0", whichever of the two paths each one took.
        assertEquals("0", EtcApi.statusOf(change));
        assertEquals("0", EtcApi.statusOf(supplement));
    }
}
