// Stand-in for Android-PickerView (not served by the registry): a picker shown as a plain dialog with an OK button; OK hands the current selection to the listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

public class BasePickerView {
    protected Context context;
    private Dialog mDialog;

    public BasePickerView(Context context) { this.context = context; }

    public void show() {
        if (mDialog == null) {
            // Only an OK button is shown, with no wheels, title or cancel button; the library
            // shows its full picker layout.
            mDialog = new Dialog(context);
            Button submit = new Button(context);
            submit.setText(android.R.string.ok);
            submit.setOnClickListener(v -> {
                onSubmit();
                dismiss();
            });
            mDialog.setContentView(submit);
        }
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) mDialog.dismiss();
    }

    public boolean isShowing() { return mDialog != null && mDialog.isShowing(); }

    /** What the OK button reports before the picker closes. */
    protected void onSubmit() {
    }
}
