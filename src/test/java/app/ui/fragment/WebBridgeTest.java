/*
 * Opens a page in CommWebActivity under Robolectric, finds its WebView and the JavaScript object
 * registered as "Android", and calls that object's methods by reflection. The first test checks
 * what the page can read and do: the session token and user data, ending the session, going to
 * login and closing. The second passes URLs to the WebViewClient to check which links stay in the
 * WebView and which are handed to another app.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sc.clgg.AppTestBase;
import com.sc.clgg.activity.CommWebActivity;
import com.sc.clgg.activity.login.InputPhoneNumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.login.TestLogin;
import app.login.UserPrefs;
import server.BackendServer;

/** A page in CommWebActivity and the JavaScript bridge "Android" it is given (token, user, login, back, clear). */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest extends AppTestBase {
    /**
     * Depth-first search of the view tree that returns the first WebView found, or null when the
     * tree holds none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Calls a public no-argument method by name, so each bridge method is reached without
     * compiling against the bridge's class; an unknown name throws NoSuchMethodException.
     */
    private static Object call(Object bridge, String method) throws Exception {
        return bridge.getClass().getMethod(method).invoke(bridge);
    }

    @Test
    public void bridgeGivesTheSessionAndEndsIt() throws Exception {
        // A logged-in user gives the bridge a token and a mobile number to hand out.
        TestLogin.logIn("13800000061");
        String page = BackendServer.get().baseUrl + "h5/page";
        CommWebActivity activity = Robolectric.buildActivity(CommWebActivity.class,
                new Intent().putExtra("common_field", page).putExtra("title", "页面")).setup().get();
        WebView web = webView(activity.getWindow().getDecorView());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("Android");

        // The token is given as the token type, one space, then the token, both read from the
        // prefs the login filled.
        assertEquals(new UserPrefs().getTokenType() + " " + new UserPrefs().getToken(), call(bridge, "getToken"));
        assertTrue(((String) call(bridge, "getInfo")).endsWith("13800000061"));
        assertTrue(((String) call(bridge, "getInfoNewVersion")).contains("\"mobile\":\"13800000061\""));

        // Clearing the token empties both the token the bridge returns and the stored user id.
        call(bridge, "clearToken");
        assertEquals("", call(bridge, "getToken"));
        assertEquals("", new UserPrefs().getUserId());
        call(bridge, "gotoLogin");
        assertEquals(InputPhoneNumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        call(bridge, "goBack");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyTheAppsOwnLinksOpenBesideTheBridge() {
        String page = BackendServer.get().baseUrl + "h5/page";
        CommWebActivity activity = Robolectric.buildActivity(CommWebActivity.class,
                new Intent().putExtra("common_field", page).putExtra("title", "页面")).setup().get();
        WebView web = webView(activity.getWindow().getDecorView());
        // A link to another host is not loaded here: the WebView keeps the page, and the link goes
        // out as an ACTION_VIEW intent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/page");
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://other.example/page", opened.getDataString());

        // A link under the page's own address loads in the WebView itself.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "/next");
        assertEquals(page + "/next", shadowOf(web).getLastLoadedUrl());
    }
}
