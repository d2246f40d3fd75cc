/*
 * Screen contract for presenters: show and hide a loading hint, show toasts from text or
 * resources, and expose the activity.
 */
package app.base.presenter;

import android.app.Activity;

/**
 * What a presenter asks of its screen: loading and toast feedback, and the screen itself.
 */
public interface BaseView {
    void showLoading(String hint);

    void showLoading(int strId);

    void dismissLoading();

    void showToast(String message);

    void showToast(int msgId);

    Activity getCurrActivity();
}
