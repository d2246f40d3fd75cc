/*
 * Builds a confirmation dialog with an optional icon and title, a message, and up to three
 * buttons: sure, cancel and middle. The public setters only store values. findView later copies
 * them into the inflated layout, so everything must be set before the view is built, because
 * nothing here pushes later changes to the screen. The button layout depends on showCancel: with
 * it, sure sits on the right beside cancel and an optional middle button; without it, sure fills
 * the bottom alone.
 */
package app.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wt.sl.sdk.R;

import app.base.dialog.FailureDialog;

public class MessageDialog extends FailureDialog {

    /**
     * Zero means no icon, and findView then hides the image view.
     */
    public int iconRes = 0;
    public String content;
    public String cancelText = "取消";
    public String middleText = "中间";
    public String sureText = "确认";
    public String title;

    public boolean showCancel = true;
    public boolean showMiddle = false;

    /**
     * Starts with a DefaultListener instance, so the cancel button has a handler even if
     * setCancelListener is never called.
     */
    public View.OnClickListener cancelListener = new DefaultListener();
    /**
     * Stays null unless set, and findView attaches it as it is, so the sure button then has no
     * click action.
     */
    public View.OnClickListener sureListener;
    public View.OnClickListener middleListener;

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    @Override
    public int getRootViewId() {
        return R.layout.dlg_msg;
    }

    /**
     * 不包括标题
     * @param content 内容
     */
    public void setContent(String content) {
        this.content = content;
    }

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    public void setShowMiddle(boolean showMiddle) {
        this.showMiddle = showMiddle;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setMiddleText(String middleText) {
        this.middleText = middleText;
    }

    public void setSureText(String sureText) {
        this.sureText = sureText;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setSureListener(View.OnClickListener sureListener) {
        this.sureListener = sureListener;
    }

    public void setMiddleListener(View.OnClickListener middleListener) {
        this.middleListener = middleListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void findView(View view ) {
        ImageView icon = view.findViewById(R.id.iv_msg_dialog_flag);
        TextView title = view.findViewById(R.id.tv_dialog_title);
        TextView content = view.findViewById(R.id.tv_dialog_content);

        View divider1 = view.findViewById(R.id.v_dialog_divider_1);
        View divider2 = view.findViewById(R.id.v_dialog_divider_2);

        Button cancel = view.findViewById(R.id.btn_dialog_cancel);
        Button middle = view.findViewById(R.id.btn_dialog_middle);
        Button sure = view.findViewById(R.id.btn_dialog_sure);

        // A resource id of 0 is the sentinel for no icon, because 0 is never a valid resource id.
        if (iconRes == 0) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(iconRes);
        }

        // A null or empty title removes the title row entirely, rather than showing an empty one.
        if (TextUtils.isEmpty(this.title)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(this.title);
        }

        content.setText(this.content);
        sure.setText(sureText);

        // The middle button can appear only inside this branch, so showMiddle has no effect when
        // showCancel is false.
        if (showCancel) {
            cancel.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
            cancel.setText(cancelText);
            cancel.setOnClickListener(cancelListener);
            // The right-side background matches sure sitting beside cancel; the else branch uses
            // the bottom shape for a lone button.
            sure.setBackgroundResource(R.drawable.selector_btn_dialog_right);

            if (showMiddle) {
                middle.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.VISIBLE);
                middle.setText(middleText);
                middle.setOnClickListener(middleListener);
            } else {
                middle.setVisibility(View.GONE);
                divider2.setVisibility(View.GONE);
            }
        } else {
            cancel.setVisibility(View.GONE);
            middle.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            sure.setBackgroundResource(R.drawable.selector_btn_dialog_bottom);
        }

        // Attached after the layout branches, so the sure button gets sureListener in both
        // layouts.
        sure.setOnClickListener(sureListener);
    }

    public MessageDialog(Context context) {
        super(context);
    }
}
