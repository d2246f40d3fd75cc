/*
 * Checks that BusinessIntroductionActivity's title bar follows the "from" extra: "lutong" and
 * "threeqin" each give their own page title. The test runs on a plain Application without
 * AppTestBase, so neither the backend nor the reset of shared state takes part.
 */
package com.sc.clgg.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;


import com.sc.clgg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The business introduction shows the page its caller's "from" names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BusinessIntroductionActivityTest {

    /**
     * A new activity is built for each call, so one "from" value can never leave its title behind
     * for the next.
     */
    private String titleFor(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessIntroductionActivity.class).putExtra("from", from);
        BusinessIntroductionActivity activity = Robolectric.buildActivity(BusinessIntroductionActivity.class, intent).setup().get();
        return ((TextView) activity.findViewById(R.id.titlebar_title)).getText().toString();
    }

    @Test
    public void showsThePageOfEachFrom() {
        assertEquals("鲁通卡业务介绍", titleFor("lutong"));
        assertEquals("远行通业务介绍", titleFor("threeqin"));
    }
}
