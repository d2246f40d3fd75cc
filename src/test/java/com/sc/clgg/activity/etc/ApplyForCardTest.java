/*
 * Walks one ETC card application through every screen, each reached with follow() from the one
 * before: product choice, bank card certification, vehicle details, installation site, submission,
 * then the audit screen and the status list. seed() fills EtcApi with what those screens fetch:
 * one contact, a card bin for the card's prefix, the invitation code typed later and one
 * installation site. Every photo carries key=value text that EtcApi recognises into form fields.
 * The waits on row contents confirm that recognition has filled the form before the test moves on.
 */
package com.sc.clgg.activity.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sc.clgg.R;
import com.sc.clgg.activity.etc.opencard.BankCardCertificationActivity;
import com.sc.clgg.activity.etc.opencard.InfoCertificationNewActivity;
import com.sc.clgg.activity.etc.opencard.SubmitApplyNewActivity;
import com.sc.clgg.activity.etc.opencard.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.login.TestLogin;
import server.EtcApi;

/** An ETC card application from the product choice through bank card, vehicle, installation and submit. */
@RunWith(RobolectricTestRunner.class)
public class ApplyForCardTest extends EtcFlow {
    /**
     * Recognition text for the front of an ID card; its ID number reappears in row 5 of the bank
     * card step.
     */
    static final String ID = "姓名=张三\n公民身份号码=610102199001011234\n住址=陕西省西安市雁塔区\n性别=男";
    /**
     * Bank card recognition text; its first six digits "622202" match the bin added in seed(), and
     * the number fills row 7.
     */
    static final String BANK_CARD = "bank_card_number=6222020000000001\nbank_card_type=1\nbank_name=中国工商银行";
    /**
     * Front of the driving licence; the plate it names lands in row 4 of the vehicle form.
     */
    static final String LICENCE = "号牌号码=陕A12345\n所有人=张三\n住址=西安\n车辆类型=重型半挂牵引车\n品牌型号=XQ4250\n车辆识别代号=LVIN0000000000001\n发动机号码=E123456\n注册日期=20240601";
    /**
     * Back of the licence; the total mass "18000kg" shows in row 17 as "18000", so the unit is
     * dropped on the way.
     */
    static final String LICENCE_BACK = "核定载人数=2人\n总质量=18000kg\n整备质量=8000kg\n准牵引总质量=40000kg\n核定载质量=0kg\n档案编号=F001\n外廓尺寸=6800X2500X3800mm";

    /**
     * Must run after login, because contacts are stored under the user id that login returns.
     */
    static void seed(String user) {
        List<Map<String, Object>> contacts = new ArrayList<>();
        contacts.add(EtcApi.contact("李四", "13700000000"));
        EtcApi.contacts.put(user, contacts);
        EtcApi.cardBins.put("622202", EtcApi.bin("ICBC", "DC"));
        // The same code is typed into row 1 of the vehicle form below.
        EtcApi.invitationCodes.add("INV035");
        // The only site, so confirming the first option on the installation step picks it, and its
        // name is checked at the end.
        EtcApi.websites.add(EtcApi.website("城西网点", "陕西省", "西安市", "雁塔区"));
    }

    @Test
    public void applicationGoesFromProductChoiceToAuditAndShowsInTheProgressList() throws Exception {
        seed(TestLogin.logIn("13900000035"));
        CardIntroduceActivity intro = launch(CardIntroduceActivity.class, new Intent());
        ((CheckBox) intro.findViewById(R.id.i_e_checkBox)).setChecked(true);
        intro.findViewById(R.id.tv_product).performClick();

        BankCardCertificationActivity bank = follow(intro, BankCardCertificationActivity.class);
        await(() -> bank.findViewById(R.id.tv_next).isEnabled());
        // photoCell(bank, list, 1, 0) is cell 0 inside the nested photo list in row 1, here the ID
        // front; cell 1 of that row is the back, and row 3 holds the bank card.
        photo(bank, photoCell(bank, R.id.recyclerView, 1, 0), ID);
        await(() -> text(row(bank, R.id.recyclerView, 5), R.id.carEditText).equals("610102199001011234"));
        photo(bank, photoCell(bank, R.id.recyclerView, 1, 1), "back");
        photo(bank, photoCell(bank, R.id.recyclerView, 3, 0), BANK_CARD);
        await(() -> text(row(bank, R.id.recyclerView, 7), R.id.carEditText).equals("6222020000000001"));
        type(bank, R.id.recyclerView, 9, R.id.carEditText, "13900000035");
        // The send-code button follows other taps closely, so the clock is moved on for the tap
        // guard first.
        later();
        row(bank, R.id.recyclerView, 10).findViewById(R.id.bt_send_msg).performClick();
        // The SMS code is read back from EtcApi once the send request has reached it.
        await(() -> EtcApi.lastCode("13900000035") != null);
        type(bank, R.id.recyclerView, 10, R.id.et_msg, EtcApi.lastCode("13900000035"));
        CheckBox sign = bank.findViewById(R.id.i_e_checkBox);
        sign.setChecked(true);
        // Checking the box starts signing; the test waits until the box is both disabled and still
        // checked before going on.
        await(() -> !sign.isEnabled() && sign.isChecked());
        bank.findViewById(R.id.tv_next).performClick();

        UserInfoActivity car = follow(bank, UserInfoActivity.class);
        photo(car, photoCell(car, R.id.recyclerView, 3, 0), LICENCE);
        await(() -> text(row(car, R.id.recyclerView, 4), R.id.etValue).equals("陕A12345"));
        photo(car, photoCell(car, R.id.recyclerView, 3, 1), LICENCE_BACK);
        await(() -> text(row(car, R.id.recyclerView, 17), R.id.etValue).equals("18000"));
        photo(car, photoCell(car, R.id.recyclerView, 3, 2), "head");
        type(car, R.id.recyclerView, 1, R.id.etValue, "INV035");
        type(car, R.id.recyclerView, 18, R.id.etValue, "3");
        // Rows 5, 6 and 11 each open a picker, and pickFirst() confirms its first option.
        for (int choice : new int[]{5, 6, 11}) {
            row(car, R.id.recyclerView, choice).performClick();
            pickFirst();
        }
        // Row 22 first shows a notice; dismissing it with its know button brings up the picker
        // that pickFirst() confirms.
        row(car, R.id.recyclerView, 22).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_know).performClick();
        pickFirst();
        later();
        car.findViewById(R.id.tv_next).performClick();

        InfoCertificationNewActivity install = follow(car, InfoCertificationNewActivity.class);
        // The dialog shown before the tap is kept so the wait can tell when the site picker, which
        // may open only after loading, has appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        row(install, R.id.recyclerView, 0).performClick();
        await(() -> ShadowDialog.getLatestDialog() != before);
        pickFirst();
        install.findViewById(R.id.tv_next).performClick();

        SubmitApplyNewActivity submit = follow(install, SubmitApplyNewActivity.class);
        // The agreement block is visible before the certificate box is checked and submit is
        // tapped.
        await(() -> submit.findViewById(R.id.conslayout_agreement).getVisibility() == View.VISIBLE);
        ((CheckBox) submit.findViewById(R.id.cb_certificate)).setChecked(true);
        submit.findViewById(R.id.tv_submit_card).performClick();

        AuditActivity audit = follow(submit, AuditActivity.class);
        audit.findViewById(R.id.tv_audit_state).performClick();
        ApplyStateActivity states = follow(audit, ApplyStateActivity.class);
        // The new application shows in the status list under its plate, and the chosen site's name
        // is stored as "simpleName".
        await(() -> listTexts(states, R.id.rv).contains("车牌:  陕A12345"));
        assertTrue(listTexts(states, R.id.rv).contains("待审核"));
        assertEquals("城西网点", EtcApi.fieldsOf("陕A12345").get("simpleName"));
    }
}
