/*
 * Shows a progress dialog with a text that can be changed before or after the view exists.
 * setContent always stores the text and also writes it to the view once findView has captured it.
 * That lets callers update the message while the dialog is showing.
 */
package app.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.wt.sl.sdk.R;

import app.base.dialog.FailureDialog;

public class ProgressDialog extends FailureDialog {

    public String content;
    public AppCompatTextView contentView;

    public ProgressDialog(Context context) {
        super(context);
    }

    /**
     * Before findView runs, contentView is null, so the text is only stored and applied later by
     * findView.
     */
    public void setContent(String content) {
        this.content = content;
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    @Override
    public void findView(View view) {
        contentView = view.findViewById(R.id.tv_progress_content);

        // An empty or null text leaves whatever text the layout already defines.
        if (!TextUtils.isEmpty(content)){
            contentView.setText(content);
        }
    }

    @Override
    public int getRootViewId() {
        return R.layout.dlg_progress;
    }

    /**
     * 设置显示文案
     * @param resId id
     */
    public void setContentRes(int resId) {
        setContent(getContext().getResources().getString(resId));
    }
}
