/*
 * Three methods start an activity, from a prepared Intent or from a target class, and one finishes
 * the current activity. Each then calls overridePendingTransition straight away, because Android
 * applies it only when it directly follows startActivity or finish.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;

import com.sc.clgg.R;

import java.lang.ref.WeakReference;

public class ActivityTransition {

    //从右侧滑入的进入动画
    public static void startActivityWithAnim(Activity activity, Intent intent) {
        WeakReference<Activity> tactivity = new WeakReference<>(activity);
        tactivity.get().startActivity(intent);
        // Uses the same enter and exit pair as startActivitySlide: push_right_in for the new
        // screen and scale_out for the one it covers.
        tactivity.get().overridePendingTransition(R.anim.push_right_in, R.anim.scale_out);
    }

    //中间放大进入，原页面淡出
    public static void startActivityFade(Activity activity, Class<?> clz) {
        WeakReference<Activity> tactivity = new WeakReference<>(activity);
        Intent intent = new Intent(tactivity.get(), clz);
        tactivity.get().startActivity(intent);
        tactivity.get().overridePendingTransition(R.anim.scale_in, R.anim.alpha_out);
    }

    //从右侧滑入
    public static void startActivitySlide(Activity activity, Class<?> clz) {
        WeakReference<Activity> tactivity = new WeakReference<>(activity);
        Intent intent = new Intent(tactivity.get(), clz);
        tactivity.get().startActivity(intent);
        tactivity.get().overridePendingTransition(R.anim.push_right_in, R.anim.scale_out);
    }

    public static void finishWithAnim(Activity activity) {
        WeakReference<Activity> tactivity = new WeakReference<>(activity);
        tactivity.get().finish();
        // After finish, scale_in is the enter animation for the screen underneath and
        // push_right_out is the exit animation for the closing one.
        tactivity.get().overridePendingTransition(R.anim.scale_in, R.anim.push_right_out);
    }


}
