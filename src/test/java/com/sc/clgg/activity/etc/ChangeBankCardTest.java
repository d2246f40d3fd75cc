/*
 * Replaces the bank card of an existing ETC user. Two users are seeded in EtcApi: the logged-in
 * one, and account "99", which owns card ...999. The first photo recognises that other account's
 * card, and signing is refused with a toast that also unchecks the box. A second photo with a
 * fresh number replaces the one in row 5, signing succeeds, and next closes the screen. The last
 * assertion reads the very map put into users, so it passes only when the change is written into
 * that list.
 */
package com.sc.clgg.activity.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.CheckBox;

import com.sc.clgg.R;
import com.sc.clgg.activity.etc.opencard.ChangeBankActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.login.TestLogin;
import server.EtcApi;

/** The bound bank card is changed (recognition, SMS, re-signing); a card bound to another account is refused. */
@RunWith(RobolectricTestRunner.class)
public class ChangeBankCardTest extends EtcFlow {
    /**
     * Builds the recognition text for a bank card; numbers starting 622202 match the bin seeded
     * below.
     */
    static String card(String number) {
        return "bank_card_number=" + number + "\nbank_card_type=1\nbank_name=工商银行";
    }

    @Test
    public void boundCardIsReplacedAfterSigning() throws Exception {
        String user = TestLogin.logIn("13900000038");
        List<Map<String, Object>> users = new ArrayList<>();
        users.add(EtcApi.etcUser("E38", "张三", "610102199001011234", "6222020000000001"));
        EtcApi.etcUsers.put(user, users);
        List<Map<String, Object>> other = new ArrayList<>();
        other.add(EtcApi.etcUser("E99", "赵六", "610102199001019999", "6222020000000999"));
        // Stored under a second account key so that card ...999 belongs to someone other than the
        // logged-in user.
        EtcApi.etcUsers.put("99", other);
        EtcApi.cardBins.put("622202", EtcApi.bin("ICBC", "DC"));
        // The extras name user E38 with the same name and ID number as the seeded record.
        ChangeBankActivity screen = launch(ChangeBankActivity.class, new Intent().putExtra("id", "1").putExtra("idAddress", "陕西省西安市")
                .putExtra("icbcEtcUserId", "E38").putExtra("name", "张三").putExtra("cardId", "610102199001011234"));
        CheckBox sign = screen.findViewById(R.id.i_e_checkBox);

        photo(screen, photoCell(screen, R.id.recyclerView, 1, 0), card("6222020000000999"));
        await(() -> text(row(screen, R.id.recyclerView, 5), R.id.carEditText).equals("6222020000000999"));
        type(screen, R.id.recyclerView, 7, R.id.carEditText, "13900000038");
        // The send-code tap follows the typing closely, so the clock is moved on for the app's tap
        // guard.
        later();
        row(screen, R.id.recyclerView, 8).findViewById(R.id.bt_send_msg).performClick();
        await(() -> EtcApi.lastCode("13900000038") != null);
        type(screen, R.id.recyclerView, 8, R.id.et_msg, EtcApi.lastCode("13900000038"));
        sign.setChecked(true);
        await(() -> "this bank card is bound to another account".equals(ShadowToast.getTextOfLatestToast()));
        // A refused signing unchecks the box, so it can be checked again once the card is
        // replaced.
        assertFalse(sign.isChecked());

        // No new SMS code is requested; the code typed earlier is still the one used for the
        // second signing.
        photo(screen, photoCell(screen, R.id.recyclerView, 1, 0), card("6222020000000002"));
        await(() -> text(row(screen, R.id.recyclerView, 5), R.id.carEditText).equals("6222020000000002"));
        sign.setChecked(true);
        await(() -> "免密签约成功".equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.tv_next).performClick();
        await(screen::isFinishing);
        // Success is shown as a toast as the screen finishes, and the bound card number is updated
        // in the seeded record.
        assertEquals("更换银行卡成功", ShadowToast.getTextOfLatestToast());
        assertEquals("6222020000000002", ((Map<?, ?>) users.get(0).get("icbcEtcBankCard")).get("bankCardNo"));
    }
}
