/*
 * The TallyBook link first sends a logged-out user to the phone-number login, then opens the tally
 * book once logged in. The book shows only this month's entries, with income and spending totals.
 * recordType "0" counts as income and "1" as spending. Deleting an entry removes it from both the
 * screen and the store. The record screen refuses an empty amount, and saving an amount is visible
 * once the book resumes and reloads.
 */
package com.sc.clgg.activity.vehicle.tally;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sc.clgg.R;
import com.sc.clgg.activity.MainActivity;
import com.sc.clgg.activity.login.InputPhoneNumActivity;
import com.sc.clgg.activity.vehicle.VehicleTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.login.DeepLinkRouter;
import app.login.TestLogin;
import server.VehicleApi;

/** From its link (behind the login), a user's month in the tally book: totals, deleting an entry, recording one (an empty amount is refused). */
@RunWith(RobolectricTestRunner.class)
public class TallyBookActivityTest extends VehicleTestBase {
    /**
     * Adds one entry to the shared tally list. The remark is always empty.
     */
    private static void entry(int id, String date, String type, String money, String recordType) {
        VehicleApi.tally.add(VehicleApi.map("id", id, "costDate", date, "costType", type, "money", money, "remark", "", "recordType", recordType));
    }

    @Test
    public void monthDeleteAndRecord() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ; // what the main screen itself opened
        // Nobody is logged in yet, so the link opens the login screen instead of the book.
        new DeepLinkRouter().dispatchUri(main, "CLGG://TallyBook", 0, "");
        assertEquals(InputPhoneNumActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TestLogin.logIn("13800000001");
        new DeepLinkRouter().dispatchUri(main, "CLGG://TallyBook", 0, "");
        // After logging in, the same link starts the tally screen, and this intent is used to
        // build it.
        Intent link = shadowOf(main).getNextStartedActivity();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -1);
        // Two entries today, 120.5 spending and 800 income, and one 300 spending from last month
        // that must not be shown or totalled.
        entry(1, today, "高速费", "120.5", "1");
        entry(2, today, "运费", "800", "0");
        entry(3, new SimpleDateFormat("yyyy-MM-dd").format(before.getTime()), "加油费", "300", "1");
        // The entries are added before the screen is built, so its first load sees them. The
        // controller is kept so the screen can be paused and resumed later.
        ActivityController<TallyBookActivity> controller = Robolectric.buildActivity(TallyBookActivity.class, link).setup();
        TallyBookActivity book = controller.get();
        RecyclerView list = book.findViewById(R.id.rv);
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("800.0", ((TextView) book.findViewById(R.id.tv_income)).getText().toString());
        assertEquals("120.5", ((TextView) book.findViewById(R.id.tv_spending)).getText().toString());

        // Row 1 is the 800 income, as the income falling to 0.0 shows. The deletion also removes
        // it from VehicleApi, which leaves last month's entry and the 120.5 one.
        row(list, 1).findViewById(R.id.tv_tally_delete).performClick();
        TextView income = book.findViewById(R.id.tv_income);
        await(() -> "0.0".equals(income.getText().toString()));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(2, VehicleApi.tally.size());

        book.findViewById(R.id.iv_record_fee).performClick();
        Intent open = shadowOf(book).getNextStartedActivity();
        assertEquals("1", open.getStringExtra("recordType"));
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, open).setup().get();
        record.findViewById(R.id.btn_record_save).performClick();
        // The empty amount is checked at once, so the toast is read without waiting and nothing is
        // stored.
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        assertEquals(2, VehicleApi.tally.size());
        ((EditText) record.findViewById(R.id.et_record_money)).setText("35.5");
        record.findViewById(R.id.btn_record_save).performClick();
        await(record::isFinishing);

        // Pausing and resuming reloads the book. Spending becomes 120.5 + 35.5 = 156.0, and the
        // list has two rows again because the new entry counts in this month.
        controller.pause().resume();
        TextView spending = book.findViewById(R.id.tv_spending);
        await(() -> "156.0".equals(spending.getText().toString()));
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
