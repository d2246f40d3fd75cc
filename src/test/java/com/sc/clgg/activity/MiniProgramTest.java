package com.sc.clgg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.sc.clgg.AppTestBase;
import com.sc.clgg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.login.PageRouter;
import io.dcloud.feature.sdk.DCUniMPSDK;

/** Mini-program pages open through PageRouter; the SDK stand-in records them and shows the app's splash. */
@RunWith(RobolectricTestRunner.class)
public class MiniProgramTest extends AppTestBase {
    private final DCUniMPSDK sdk = DCUniMPSDK.getInstance();

    @Test
    public void posterOpensItsMallPage() {
        // The imgUrl is empty, so only the path matters: "mp-link/pages/truckType/index?id=7"
        // opens PageRouter.MALL at "pages/truckType/index?id=7", with the prefix removed and the
        // query kept.
        PosterActivity poster = Robolectric.buildActivity(PosterActivity.class, new Intent()
                .putExtra("imgUrl", "").putExtra("path", "mp-link/pages/truckType/index?id=7")).setup().get();
        poster.findViewById(R.id.iv_picture_poster).performClick();
        assertEquals(PageRouter.MALL, sdk.lastAppid);
        assertEquals("pages/truckType/index?id=7", sdk.lastConfiguration.path);
        assertTrue(poster.isFinishing());
    }

    @Test
    public void testActivityOpensTheMallWithTheAppsSplash() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.findViewById(R.id.tvTest2).performClick();
        assertEquals("__UNI__XXXXXXX", sdk.lastAppid);
        assertEquals("light", sdk.lastConfiguration.extraData.getString("darkmode"));
        // the splash showed the mini program and was closed once it had "loaded"
        assertEquals(sdk.lastAppid, ((TextView) ((android.view.ViewGroup) sdk.lastSplashView).getChildAt(0)).getText().toString());
        assertNull(sdk.lastSplashView.getParent());
    }
}
