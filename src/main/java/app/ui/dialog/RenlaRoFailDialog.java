/*
 * Collects the reason for a failed card publish, showing the given name, phone and plate above an
 * editable reason field. setInputs and setOkListener must be called before findView, which reads
 * them once. The dialog does not close itself or read the reason on OK. The OK listener is
 * expected to call getReason, which returns the trimmed input.
 */
package app.ui.dialog;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatEditText;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.widget.InfoInputLayout;

import app.base.dialog.FailureDialog;
import app.common.UiUtils;

public class RenlaRoFailDialog extends FailureDialog {

    public String inputName;
    public String inputPhone;
    public String inputPlate;

    /**
     * Null until findView runs; getReason guards against that.
     */
    public AppCompatEditText reasonInput;

    public View.OnClickListener okListener;

    public RenlaRoFailDialog(Context context) {
        super(context, true);
    }

    public void setInputs(String name, String phone, String plate) {
        this.inputName = name;
        this.inputPhone = phone;
        this.inputPlate = plate;
    }

    @Override
    public void findView(View view) {
        InfoInputLayout nameLayout = view.findViewById(R.id.info_card_publish_name);
        InfoInputLayout phoneLayout = view.findViewById(R.id.info_card_publish_phone);
        InfoInputLayout plateLayout = view.findViewById(R.id.info_card_publish_plate);
        reasonInput = view.findViewById(R.id.edit_card_publish_fail);
        Button okBtn = view.findViewById(R.id.btn_card_publish_fail_ok);

        nameLayout.setInputText(inputName);
        phoneLayout.setInputText(inputPhone);
        plateLayout.setInputText(inputPlate);

        // The OK button gets okListener as it was when the view was built; a later setOkListener
        // call does not change it.
        okBtn.setOnClickListener(okListener);
        // Opens the keyboard and focuses the reason field, so the user can type at once.
        UiUtils.showSoftInput(reasonInput, getContext());
        reasonInput.requestFocus();
    }

    @Override
    public int getRootViewId() {
        return R.layout.dlg_card_publish_fail_input;
    }

    /**
     * Returns an empty string before the view is built or when nothing was typed; otherwise the
     * text with surrounding whitespace removed, so "  lost  " becomes "lost".
     */
    public String getReason () {
        if (reasonInput == null) {
            return "";
        }

        Editable editable = reasonInput.getText();

        if (editable == null) {
            return "";
        } else {
            return editable.toString().trim();
        }
    }

    public void setOkListener(View.OnClickListener okListener) {
        this.okListener = okListener;
    }
}
