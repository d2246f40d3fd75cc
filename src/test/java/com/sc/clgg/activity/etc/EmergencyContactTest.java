/*
 * Exercises emergency contacts through two dialog fragments, the contact form and the relationship
 * wheel, opened from the bank card step or the contact list, with the fake EtcApi holding each
 * user's contacts. The first test picks a relationship, is refused a short phone number, saves,
 * and follows the alert's link to the list. The second edits a seeded contact, recreates the
 * activity mid-edit, and checks both the restored dialog and the single stored entry.
 */
package com.sc.clgg.activity.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.contrarywind.view.WheelView;
import com.sc.clgg.R;
import com.sc.clgg.activity.etc.opencard.BankCardCertificationActivity;
import com.sc.clgg.activity.my.EmergContactActivity;
import com.sc.clgg.bean.CertificationInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.login.TestLogin;
import server.EtcApi;

/** An emergency contact added from the bank card step (relationship picked), then listed. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyContactTest extends EtcFlow {
    /**
     * Idles the main looper so pending fragment transactions run, then returns the view of the
     * dialog fragment with that tag; a tag with no fragment ends in a NullPointerException.
     */
    static View dialog(FragmentActivity activity, String tag) {
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    @Test
    public void contactIsAddedWithItsRelationshipAndListed() {
        String user = TestLogin.logIn("13900000036");
        BankCardCertificationActivity bank = launch(BankCardCertificationActivity.class, new Intent().putExtra("info", new CertificationInfoBean()));
        later();
        bank.findViewById(R.id.tv_add_contact).performClick();
        View add = dialog(bank, "EmergContactDiaFragment");
        add.findViewById(R.id.tv_select_emer_contact_rela).performClick();
        View rel = dialog(bank, "SelectRelDiaFragment");
        ((WheelView) rel.findViewById(R.id.wheelview)).setCurrentItem(5);
        rel.findViewById(R.id.tv_completion).performClick();
        // Lets the picked relationship reach the form before its fields are filled.
        ShadowLooper.idleMainLooper();
        ((TextView) add.findViewById(R.id.et_contact_name)).setText("李四");
        ((TextView) add.findViewById(R.id.et_contact_phone)).setText("1370000");
        ((TextView) add.findViewById(R.id.et_contact_id)).setText("610102198001011234");
        // A seven-digit phone number is refused with a toast.
        add.findViewById(R.id.tv_commit_contact).performClick();
        assertEquals("请输入正确的紧急联系人手机号", ShadowToast.getTextOfLatestToast());

        ((TextView) add.findViewById(R.id.et_contact_phone)).setText("13700000036");
        add.findViewById(R.id.tv_commit_contact).performClick();
        // The bank card step's next button enables once the contact is saved.
        await(() -> bank.findViewById(R.id.tv_next).isEnabled());
        assertEquals("5", EtcApi.contacts.get(user).get(0).get("relationType"));
        later();
        // The link in the alert opens the contact list.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_hyperlink_emerg_contact).performClick();

        EmergContactActivity list = follow(bank, EmergContactActivity.class);
        await(() -> listTexts(list, R.id.rv_contact).contains("李四"));
        assertTrue(listTexts(list, R.id.rv_contact).contains("丈夫"));
    }

    @Test
    public void contactBeingEditedKeepsItsDialogAcrossARotation() {
        String user = TestLogin.logIn("13900000037");
        EtcApi.contacts.computeIfAbsent(user, k -> new ArrayList<>()).add(new HashMap<>(Map.of("id", 7, "name", "王五",
                "phone", "13700000037", "idcardNo", "610102198001011234", "relationType", "1", "userCode", user)));
        ActivityController<EmergContactActivity> screen = Robolectric.buildActivity(EmergContactActivity.class).setup();
        await(() -> listTexts(screen.get(), R.id.rv_contact).contains("王五"));
        row(screen.get(), R.id.rv_contact, 0).findViewById(R.id.tv_edit_contact).performClick();
        // Recreating stands in for a rotation; the edit dialog has to come back from the fragment
        // manager with its edit title.
        screen.recreate();
        View edit = dialog(screen.get(), "EmergContactDiaFragment");
        assertEquals(screen.get().getString(R.string.edit_emer_contace), text(edit, R.id.tv_title_dialog));
        ((TextView) edit.findViewById(R.id.et_contact_phone)).setText("13700000038");
        edit.findViewById(R.id.tv_commit_contact).performClick();
        await(() -> "13700000038".equals(EtcApi.contacts.get(user).get(0).get("phone")));
        // The edit replaced the seeded entry rather than adding a second one.
        assertEquals(1, EtcApi.contacts.get(user).size());
        screen.pause().stop().destroy();
    }
}
