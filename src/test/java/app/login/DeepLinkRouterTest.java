/*
 * Feeds DeepLinkRouter.dispatchUri link forms as a logged-in user. Each is checked through the
 * intent the activity started, or through the mini-program SDK's last configuration.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sc.clgg.AppTestBase;
import com.sc.clgg.activity.BuildingActivity;
import com.sc.clgg.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.dcloud.feature.sdk.DCUniMPSDK;

/** The link forms DeepLinkRouter reads besides its fixed keys: web links (with the user or token), mini-program paths, unknown keys. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouterTest extends AppTestBase {
    private static Intent route(Activity from, String link) {
        // dispatchUri starts its screen at once, so the next started intent is the one this link
        // produced.
        new DeepLinkRouter().dispatchUri(from, link, 0, "标题");
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void linkFormsOpenTheirPages() {
        String userCode = TestLogin.logIn("13800000071");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Intent web = route(from, "CLGG://User/http=http://127.0.0.1/orders");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // A User web link opens WebActivity on the address after http=, with ?userCode= and the
        // user code appended.
        assertEquals("http://127.0.0.1/orders?userCode=" + userCode, web.getStringExtra("url"));

        Intent token = route(from, "CLGG://AppToken/http=http://127.0.0.1/h5");
        // An AppToken link appends token= followed by the token type, a space and the token, with
        // no encoding.
        assertEquals("http://127.0.0.1/h5?token=" + new UserPrefs().getTokenType() + " " + new UserPrefs().getToken(),
                token.getStringExtra("url"));

        // A uniJump link hands its path query value to the mini-program SDK; no started activity
        // is checked.
        new DeepLinkRouter().dispatchUri(from, "CLGG://uniJump?path=pages/coupon/list", 0, null);
        assertEquals("pages/coupon/list", DCUniMPSDK.getInstance().lastConfiguration.path);

        // A key the router has no handler for falls back to BuildingActivity.
        assertEquals(BuildingActivity.class.getName(), route(from, "CLGG://NoSuchPage").getComponent().getClassName());
    }
}
