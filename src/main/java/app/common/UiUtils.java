/*
 * Static Android UI helpers covering resource lookups, short toasts, list checks and merging, the
 * soft keyboard, RecyclerView setup and the clipboard. The helpers hold no state. Each one takes
 * the Context or view it needs and delegates to the platform or AndroidX API.
 */
package app.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类 提供一些公用方法
 */
public class UiUtils {

    public static int getColor(Context context, int color){
        return ContextCompat.getColor(context, color);
    }

    /**
     * Uses LENGTH_SHORT. Toast must be created on a thread with a Looper, normally the main
     * thread.
     */
    public static void showToast(Context context, String message){
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static Drawable getDrawable(Context context, int imageRes){
        return ContextCompat.getDrawable(context, imageRes);
    }

    public static void showToastRes(Context context, int strRes){
        String msg = context.getResources().getString(strRes);
        showToast(context, msg);
    }

    public static <T> boolean isEmpty(List<T> list){
        // Null counts as empty, so callers can pass an unchecked list.
        return null == list || list.size() <= 0;
    }

    public static <T> List<T> mergeLists(List<T> source, List<T> add){
        // The source list is changed in place and returned, not copied. It must therefore be
        // mutable, or addAll throws UnsupportedOperationException. For example, merging [a] with
        // [b, c] leaves source as [a, b, c], and a null source returns a new list holding [b, c].
        List<T> dataList = source;
        if (null == dataList) {
            dataList = new ArrayList<>(0);
        }
        if (UiUtils.isEmpty(add)) {
            return dataList;
        }
        dataList.addAll(add);
        return dataList;
    }

    public static int getPixelOffset(Context context, int dimenId){
        return context.getResources().getDimensionPixelOffset(dimenId);
    }

    public static void showSoftInput(EditText editText, Context context) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The service is asked to show the keyboard, and the toggle then forces it shown.
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            //第二个参数为隐藏标志 HIDE_IMPLICIT_ONLY
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static void hideSoftInput(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The flag 0 hides the keyboard whether it was shown explicitly or implicitly.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void setupRecyclerView(Context context, RecyclerView rv, boolean hasFixedSize, boolean withDivider){
        // A fixed-size list also has nested scrolling turned off. Both settings are left unchanged
        // when hasFixedSize is false.
        if (hasFixedSize) {
            rv.setHasFixedSize(true);
            rv.setNestedScrollingEnabled(false);
        }
        rv.setFocusable(false);
        if (withDivider) {
            // 1 is the VERTICAL orientation constant, which matches the vertical
            // LinearLayoutManager set below. Calling this twice on one RecyclerView adds a second
            // divider.
            rv.addItemDecoration(new DividerItemDecoration(context, 1));
        }
        LinearLayoutManager layout = new LinearLayoutManager(context);
        layout.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(layout);
    }

    /**
     * 复制到剪贴板
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (null != cm) {
            // The clip label is fixed and only the text varies. Any previous primary clip is
            // replaced.
            ClipData clipData = ClipData.newPlainText("CARD_OBU_ID", text);
            cm.setPrimaryClip(clipData);
        } else {
            // A toast is shown only when the clipboard service is unavailable; a successful copy
            // shows nothing.
            UiUtils.showToast(context, "手机不支持粘贴数据");
        }
    }
}
