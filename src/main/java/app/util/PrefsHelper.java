/*
 * Hands out SharedPreferences and editors. The default file "sp" is opened once and cached on the
 * singleton, along with one shared editor, while named files are opened fresh on each call.
 * Overloads without a Context use App.app, which must already be set, and all files use
 * MODE_PRIVATE.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sc.clgg.application.App;

public class PrefsHelper {
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public String fileName = "sp";
    public int mode = Context.MODE_PRIVATE;

    public static PrefsHelper instance;

    /**
     * synchronized keeps concurrent first calls from building two helpers with separate caches.
     */
    public static synchronized PrefsHelper getInstance() {
        if (instance == null) {
            instance = new PrefsHelper();
        }
        return instance;
    }

    private SharedPreferences openDefaultPreferences(Context context) {
        if (preferences == null) {
            // The Context of the first call opens the file, and later contexts are ignored.
            preferences = context.getSharedPreferences(fileName, mode);
        }
        return preferences;
    }

    private SharedPreferences openPreferences(Context context, String name) {
        return context.getSharedPreferences(name, mode);
    }

    private SharedPreferences.Editor openEditor(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(fileName, mode);
        }
        if (editor == null) {
            // One Editor is cached and handed to every getDefaultEditor caller. Edits one caller
            // leaves uncommitted are therefore written by the next commit or apply from any other
            // caller.
            editor = preferences.edit();
        }
        return editor;
    }


    // 返回的是 name 对应文件的编辑器
    private SharedPreferences.Editor openEditor(Context context, String name) {
        return openPreferences(context, name).edit();
    }


    public static SharedPreferences getDefaultPreferences() {
        return PrefsHelper.getInstance().openDefaultPreferences(App.app);
    }

    public static SharedPreferences getDefaultPreferences(Context context) {
        return PrefsHelper.getInstance().openDefaultPreferences(context);
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            // A null or empty name is rejected with NullPointerException instead of opening a file
            // with that name.
            throw new NullPointerException(" params is incorrect ------ name ");
        }
        return PrefsHelper.getInstance().openPreferences(context, name);
    }

    public static SharedPreferences.Editor getDefaultEditor(Context context) {
        return PrefsHelper.getInstance().openEditor(context);
    }

    public static SharedPreferences.Editor getEditor(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            throw new NullPointerException(" params is incorrect ------ name ");
        }
        return PrefsHelper.getInstance().openEditor(context, name);
    }

    public static SharedPreferences.Editor getEditor(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new NullPointerException(" params is incorrect ------ name ");
        }
        return PrefsHelper.getInstance().openEditor(App.app, name);
    }
}
