/*
 * Shows a read-only summary of a failed order: a title, then name, phone and plate fields, then a
 * reason text. The values must be supplied through setFailReason and setOrderInfo before findView
 * runs, since they are read only there. The OK button just closes the dialog.
 */
package app.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.widget.InfoInputLayout;

import app.base.dialog.FailureDialog;

public class OrderFailDialog extends FailureDialog {

    /**
     * Default title, used when setFailReason is never called.
     */
    public String failReason = "失败原因";
    public String orderName;
    public String orderPhone;
    public String orderPlate;
    public String orderReason;

    public OrderFailDialog(Context context) {
        super(context);
    }

    @Override
    public void findView(View view) {
        TextView failTitle = (AppCompatTextView) view.findViewById(R.id.tx_order_fail_title);
        InfoInputLayout nameInfo = view.findViewById(R.id.info_order_fail_name);
        InfoInputLayout phoneInfo = view.findViewById(R.id.info_order_fail_phone);
        InfoInputLayout plateInfo = view.findViewById(R.id.info_order_fail_plate);
        TextView reason = (AppCompatTextView) view.findViewById(R.id.info_order_fail_reason);
        TextView ok = (AppCompatTextView) view.findViewById(R.id.info_order_fail_ok);

        // 初始化数据
        failTitle.setText(failReason);
        // Null or empty values are shown as an empty string, so the fields never receive null.
        nameInfo.setInputText(TextUtils.isEmpty(orderName) ? "" : orderName);
        phoneInfo.setInputText(TextUtils.isEmpty(orderPhone) ? "" : orderPhone);
        plateInfo.setInputText(TextUtils.isEmpty(orderPlate) ? "" : orderPlate);
        reason.setText(TextUtils.isEmpty(orderReason) ? "" : orderReason);

        // OK only dismisses, and no callback reports that the user acknowledged the failure.
        ok.setOnClickListener(v -> {
            dismiss();
        });
    }

    @Override
    public int getRootViewId() {
        return R.layout.dlg_order_fail_reason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    /**
     * The values are only stored here; they reach the views when findView runs.
     */
    public void setOrderInfo(String name, String edtPhone, String edtPlateNum, String reason) {
        this.orderName = name;
        this.orderPhone = edtPhone;
        this.orderPlate = edtPlateNum;
        this.orderReason = reason;
    }
}
