/*
 * One shared instance answers three questions for the chrome client: is a URL on the app's host,
 * should a file chooser go straight to the camera, and then starts that camera. Both handlers
 * launch ACTION_VIDEO_CAPTURE under request code 7790 and keep no reference to the callback they
 * were given, so the activity's result handling must hand the recording to that callback.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Arrays;

import app.config2.EnvConfig;

/**
 * Web page rules for ChromeClientHandler: which origins are the app's own, and which file choosers ask to record a video
 * on the spot. Those are answered by the camera directly; the recording comes back to the activity under request code 7790.
 */
public class WebViewHelper {
    private static final WebViewHelper INSTANCE = new WebViewHelper();

    public static WebViewHelper getInstance() {
        return INSTANCE;
    }

    /** The app's own pages: every base URL of EnvConfig is on one host. */
    public boolean isTrustedUrl(String url) {
        String host = Uri.parse(url).getHost();
        // Hosts are compared exactly, so subdomains of the V1_URL host do not count, and a
        // relative path without a host yields false.
        return host != null && host.equals(Uri.parse(EnvConfig.V1_URL).getHost());
    }

    /** A chooser for a video taken now (capture set, accepting video), from the params or, before API 21, the accept type. */
    public boolean shouldInterceptChooser(WebView webView, WebChromeClient.FileChooserParams params, String acceptType) {
        if (params != null) {
            return params.isCaptureEnabled() && Arrays.toString(params.getAcceptTypes()).contains("video/");
        }
        // Only reached when params is null; capture is not checked then, so any video/ accept type
        // matches.
        return acceptType != null && acceptType.startsWith("video/");
    }

    /** Starts the recording for a single-Uri chooser; false when there is no chooser to answer. */
    public boolean handleMediaChooser(ValueCallback<Uri> uploadMessage, String acceptType, Activity activity) {
        // acceptType is not looked at; the caller has already decided through
        // shouldInterceptChooser.
        if (uploadMessage == null) return false;
        activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 7790);
        return true;
    }

    /** Starts the recording for a Uri[] chooser; false when there is no chooser to answer. */
    public boolean handleFileChooserResult(WebView webView, ValueCallback<Uri[]> filePathCallback, Activity activity,
                                           WebChromeClient.FileChooserParams params) {
        // Same camera launch and request code as handleMediaChooser, so one result branch in the
        // activity serves both.
        if (filePathCallback == null) return false;
        activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 7790);
        return true;
    }
}
