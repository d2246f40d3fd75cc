/*
 * Drives WebActivity's WebChromeClient directly, as a page would through the WebView. First it
 * opens a file chooser for images, answers it by choosing the album in SelectDialog, and returns
 * one content URI. Then it sends camera permission requests from two origins. The fields record
 * what the activity hands back, and the assertions read them after each call.
 */
package app.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sc.clgg.AppTestBase;
import com.sc.clgg.R;
import com.sc.clgg.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/** A page's image input in WebActivity opens SelectDialog, and the album's pick is the page's file; camera requests. */
@RunWith(RobolectricTestRunner.class)
public class WebFileChooserTest extends AppTestBase {
    /**
     * Set by the chooser callback; stays null until the activity answers.
     */
    private Uri[] chosen;
    /**
     * Set only when the activity calls grant. deny does nothing, so null means no grant was made.
     */
    private String[] granted;

    private PermissionRequest request(String origin) {
        // A minimal request for video capture from the given origin. Only getOrigin, getResources
        // and grant matter to the test.
        return new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { granted = resources; }
            public void deny() { }
        };
    }

    @Test
    public void albumPickAnswersTheChooserAndOnlyOwnPagesGetTheCamera() {
        String page = BackendServer.get().baseUrl + "h5/upload";
        WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", page).putExtra("title", "上传")).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebView web = activity.findViewById(R.id.webView);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();

        // A single-file open request accepting images, with capture off. The remaining answers
        // carry no values.
        chrome.onShowFileChooser(web, uris -> chosen = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        // The chooser shows SelectDialog, and tapping its photo option starts the album for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The album's data URI comes back through the callback as a one-element array.
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, chosen);

        // A request from another origin is not granted. One from the backend's base URL is granted
        // exactly the resource it asked for.
        chrome.onPermissionRequest(request("https://elsewhere.invalid/"));
        assertNull(granted);
        chrome.onPermissionRequest(request(BackendServer.get().baseUrl));
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, granted);
    }
}
