/*
 * Bridges a WebView's page events to the hosting WebActivity: it drives a progress bar, answers
 * geolocation and media permission prompts, and runs file uploads through camera, gallery or
 * document pickers. Upload callbacks from the array-based chooser and the single-Uri chooser
 * methods are parked in fields, and dispatchResult or resetCallbacks later completes or cancels
 * them. Camera and gallery choices go through a SelectDialog that is shown only once camera and
 * storage permissions are held; without those permissions a request is launched and pending
 * callbacks get null. Requests that WebViewHelper decides to intercept go to the activity's
 * startCamera or startMediaCapture instead, and grantPermission or dispatchResult then finishes
 * them from the stored state.
 */
package app.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.sc.clgg.R;
import com.sc.clgg.activity.WebActivity;
import com.sc.clgg.dialog.SelectDialog;

import app.config2.AppConstants;
import app.util.Logger;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;

public class ChromeClientHandler extends WebChromeClient {

    public WebActivity activity;
    public ProgressBar progressBar;
    /**
     * Requests still waiting for an answer; the methods here null an upload callback right after
     * giving it a value, so it isn't answered twice.
     */
    public PermissionRequest permissionRequest;
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Built lazily in requestChooserPermission and reused by later requests.
     */
    public SelectDialog selectDialog;
    /**
     * Set by openCamera to the file the camera app writes into and the Uri handed to it as
     * EXTRA_OUTPUT.
     */
    public File cameraFile;
    public Uri cameraUri;
    public WebChromeClient.FileChooserParams fileChooserParams;
    public String acceptType;
    public WebView webView;

    /**
     * The progress bar must not be null, since onProgressChanged uses it without a check.
     */
    public ChromeClientHandler(WebActivity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    /**
     * The origin is allowed only if the app already holds the location permissions. Otherwise an
     * EasyPermissions request with code 7777 is started and this prompt is denied. Because retain
     * is false, the denial isn't remembered, so a later page request prompts again.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        Logger.error("init-receive");
        if(EasyPermissions.hasPermissions(activity,AppConstants.LOCATION_PERMISSIONS)){
            callback.invoke(origin,true,false);
        }else{
            pub.devrel.easypermissions.PermissionRequest build = new pub.devrel.easypermissions.PermissionRequest.Builder(activity, 7777,AppConstants.LOCATION_PERMISSIONS)
                    .setRationale("申请定位权限")
                    .setPositiveButtonText("确认")
                    .setNegativeButtonText("取消").build();
            EasyPermissions.requestPermissions(build);
            Toast.makeText(activity,"请授权定位权限，否则影响使用",Toast.LENGTH_LONG).show();
            callback.invoke(origin,false,false);
        }
    }

    /**
     * At 100 the bar is hidden. Any lower value shows the bar again if it was hidden and sets the
     * value, so a new load after a finished one brings the bar back.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
        }
    }

    /**
     * The request is stored whatever its origin. Only a non-null request with a trusted origin
     * also calls the activity's startCamera. Nothing here grants or denies it; grantPermission
     * does the granting.
     */
    @RequiresApi(api = 21)
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        Logger.error("init-receive");
        //保存保存权限请求对象permissionRequest
        if (request != null && request.getOrigin() != null &&
                WebViewHelper.getInstance().isTrustedUrl(request.getOrigin().toString())) {
            this.permissionRequest = request;
            if(null != activity){
                activity.startCamera();
            }
        } else {
            this.permissionRequest = request;
        }
    }

    /**
     * When WebViewHelper intercepts, the WebView, callback and params are kept for dispatchResult
     * and the activity's startMediaCapture(false) is called. Otherwise the local chooser flow in
     * handleFileChooser runs.
     */
    @RequiresApi(api = 21)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        //保存保存对象以及回调对象
        if (WebViewHelper.getInstance().shouldInterceptChooser(webView, fileChooserParams, null)) {
            this.webView = webView;
            this.filePathCallback = filePathCallback;
            this.fileChooserParams = fileChooserParams;
            if (null != activity) {
                activity.startMediaCapture(false);
            }
        } else {
            handleFileChooser(filePathCallback, fileChooserParams);
        }
        // Returning true takes ownership of the callback, which must then get a value (null to
        // cancel) before the WebView opens another chooser.
        return true;
    }

    /**
     * Runs only above API 21 (LOLLIPOP). A stored request with a trusted origin is granted every
     * resource it asked for. With no stored request at all, the WebView goes back one page if it
     * can. A stored request with no origin or an untrusted one is left as is.
     */
    public void grantPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (null != permissionRequest && null != permissionRequest.getOrigin()) {
                if (WebViewHelper.getInstance().isTrustedUrl(permissionRequest.getOrigin().toString())) {
                    permissionRequest.grant(permissionRequest.getResources());
                    permissionRequest.getOrigin();
                }
            } else {
                if (null == permissionRequest) {
                    if (null != webView && webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            }
        }
    }

    /**
     * Builds a capture intent whose output is a fresh .png path and keeps the file and Uri in
     * fields for the result handler. The result returns to the activity with request code 7785.
     * Example: at time 1000, createImageDirectory makes the directory .../IMG_1000 and the photo
     * path is .../IMG_1000.png in the same parent.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String sdPath = createImageDirectory(activity) + ".png";
        cameraFile = new File(sdPath);
        if (cameraFile.getParentFile() != null && !cameraFile.getParentFile().exists()) {
            cameraFile.getParentFile().mkdirs();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".custom.fileProvider", cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        } else {
            cameraUri = Uri.fromFile(cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        }
        activity.startActivityForResult(intent, 7785);
    }

    /**
     * Picks from the shared image collection, result code 7786. Multiple selection is set only
     * when the params ask for MODE_OPEN_MULTIPLE, so null params from the single-Uri path mean
     * single selection.
     */
    private void openGallery(FileChooserParams fileChooserParams) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (null != fileChooserParams && fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }
        activity.startActivityForResult(intent, 7786);
    }

    /**
     * Cancels whatever upload is pending by sending null and clearing the field, which lets the
     * WebView open a chooser again. With nothing pending it does nothing.
     */
    public void resetCallbacks() {
        if (null != uploadMessage) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
        if (null != this.filePathCallback) {
            this.filePathCallback.onReceiveValue(null);
            this.filePathCallback = null;
        }
    }

    public void chooseFile(ValueCallback<Uri> filePathCallback) {
        chooseFileFromCallback(filePathCallback);
    }

    public void chooseFileWithType(ValueCallback<Uri> filePathCallback, String acceptType) {
        chooseFileFromCallback(filePathCallback);
    }

    /**
     * Single-Uri path: stores the callback, then runs the permission check and dialog with no
     * chooser params.
     */
    private void chooseFileFromCallback(ValueCallback<Uri> filePathCallback) {
        uploadMessage = filePathCallback;
        requestChooserPermission(null);
    }

    /**
     * Single-Uri counterpart of onShowFileChooser. WebViewHelper decides from the accept type
     * alone. When it intercepts, the callback and type are kept for dispatchResult(true) and
     * startMediaCapture(true) is called.
     */
    public void chooseCapturedFile(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        if (WebViewHelper.getInstance().shouldInterceptChooser(null, null, acceptType)) {
            this.uploadMessage = filePathCallback;
            this.acceptType = acceptType;
            if (null != activity) {
                activity.startMediaCapture(true);
            }
        } else {
            chooseFileFromCallback(filePathCallback);
        }
    }

    @RequiresApi(api = 21)
    private void handleFileChooser(ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        String acceptType;
        StringBuilder stringBuilder = new StringBuilder();
        if (acceptTypes.length > 0) {
            for (String s : acceptTypes) {
                stringBuilder.append(s).append(';');
            }
        }
        // The trailing ';' added by the loop is cut off here.
        if (stringBuilder.length() > 0) {
            String string = stringBuilder.toString();
            acceptType = string.substring(0, string.length() - 1);
        } else {
            acceptType = "*/*";
        }
        if (acceptType.contains("image/*")) {
            requestChooserPermission(fileChooserParams);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
            intent.addCategory("android.intent.category.OPENABLE");
            activity.startActivityForResult(intent, 7790);
        }
    }

    /**
     * Without the permissions, it starts an EasyPermissions request with code 7778 and answers any
     * pending upload with null at once, so the page has to try again after the user grants them.
     * With the permissions, it shows the camera/gallery/cancel dialog.
     */
    private void requestChooserPermission(FileChooserParams fileChooserParams) {
        if (!EasyPermissions.hasPermissions(activity, AppConstants.CAMERA_STORAGE_PERMISSIONS)) {
            pub.devrel.easypermissions.PermissionRequest permissionDialog = new pub.devrel.easypermissions.PermissionRequest.Builder(activity, 7778, AppConstants.CAMERA_STORAGE_PERMISSIONS)
                    .setRationale("申请拍照、相册权限")
                    .setPositiveButtonText("确认")
                    .setNegativeButtonText("取消").build();
            EasyPermissions.requestPermissions(permissionDialog);
            Toast.makeText(activity, "请授权拍照、相册权限，否则影响使用", Toast.LENGTH_LONG).show();
            if (null != uploadMessage) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            if (null != filePathCallback) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        } else {
            if (null == selectDialog) {
                selectDialog = new SelectDialog(activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.tv_camera:
                                triggerCamera(ChromeClientHandler.this);
                                break;
                            // Cancel answers whichever callback is pending with null, freeing the
                            // WebView's chooser.
                            case R.id.tv_cancel:
                                if (null != uploadMessage) {
                                    uploadMessage.onReceiveValue(null);
                                    uploadMessage = null;
                                }
                                if (null != filePathCallback) {
                                    filePathCallback.onReceiveValue(null);
                                    filePathCallback = null;
                                }
                                break;
                            case R.id.tv_photo:
                                openGalleryFromDialog(ChromeClientHandler.this, fileChooserParams);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            selectDialog.show();
        }
    }

    /**
     * The camera path hands uploadMessage and acceptType to WebViewHelper.handleMediaChooser. The
     * other path hands the stored WebView, filePathCallback and params to handleFileChooserResult.
     * Returns true only when the helper reports the result handled.
     */
    public boolean dispatchResult(boolean isCamera) {
        if (isCamera) {
            if (WebViewHelper.getInstance().handleMediaChooser(uploadMessage, acceptType, activity)) {
                return true;
            }
        } else if (WebViewHelper.getInstance().handleFileChooserResult(webView, filePathCallback, activity, fileChooserParams)) {
            return true;
        }
        return false;
    }

    /**
     * Uses a folder under the shared Pictures directory when external storage is mounted, else the
     * app cache directory. It creates a subdirectory named IMG_ plus the current milliseconds and
     * returns its path.
     */
    private String createImageDirectory(Context context) {
        File fileDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Clgg");
        } else {
            fileDir = context.getCacheDir();
        }
        File tempDir = new File(fileDir + File.separator + "IMG_" + System.currentTimeMillis());
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        return tempDir.getPath();
    }

    /**
     * Static entry points that forward to the private gallery and camera openers; the dialog's
     * listener calls them with this handler.
     */
    public static void openGalleryFromDialog(ChromeClientHandler chromeClientHandler, FileChooserParams fileChooserParams) {
        chromeClientHandler.openGallery(fileChooserParams);
    }

    public static void triggerCamera(ChromeClientHandler chromeClientHandler) {
        chromeClientHandler.openCamera();
    }
}
