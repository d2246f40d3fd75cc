/*
 * Lets the user toggle six order-status tags and report the chosen status codes to an
 * OnFilterConfirmListener. Each tag keeps its own on/off state in its view's selected flag. The
 * list is rebuilt from those flags only when reset or confirm is pressed, through
 * getSelectedStatuses. Reset clears every tag and reports, but keeps the dialog open; confirm
 * reports the current choice and then closes.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.tools.LogUtil;

import app.base.dialog.FailureDialog;

import java.util.ArrayList;

public class OrderFilterDialog extends FailureDialog {
    public TextView statusNoCheck, statusCheckOk, statusCardOk, statusObuOk, statusPubFail, statusPost;
    public OnFilterConfirmListener filterListener;
    /**
     * The one list instance that every report reuses. It is cleared and refilled on each call, so
     * a listener that keeps the reference will see it change on the next reset or confirm.
     */
    public ArrayList<Integer> selectedStatuses = new ArrayList<>(5);

    public OrderFilterDialog(Context context) {
        super(context);
    }

    @Override
    public void findView(View view) {
        statusNoCheck = view.findViewById(R.id.tv_order_filter_status_no_check);
        statusCheckOk = view.findViewById(R.id.tv_order_filter_status_check_ok);
        statusCardOk = view.findViewById(R.id.tv_order_filter_status_card_ok);
        statusObuOk = view.findViewById(R.id.tv_order_filter_status_obu_ok);
        statusPubFail = view.findViewById(R.id.tv_order_filter_status_pub_fail);
        statusPost = view.findViewById(R.id.tv_order_filter_status_post);
        TextView reset = view.findViewById(R.id.btn_order_filter_reset);
        TextView confirm = view.findViewById(R.id.btn_order_filter_ok);

        // 为每个状态标签设置点击事件
        statusNoCheck.setOnClickListener(v -> toggleStatus(statusNoCheck));
        // A tap only flips the tag's selected flag; nothing is reported until reset or confirm.
        statusCheckOk.setOnClickListener(v -> toggleStatus(statusCheckOk));
        statusCardOk.setOnClickListener(v -> toggleStatus(statusCardOk));
        statusObuOk.setOnClickListener(v -> toggleStatus(statusObuOk));
        statusPubFail.setOnClickListener(v -> toggleStatus(statusPubFail));
        statusPost.setOnClickListener(v -> toggleStatus(statusPost));

        // 设置重置按钮的点击事件
        reset.setOnClickListener(v -> {
            // 重置所有状态到未选中
            statusNoCheck.setSelected(false);
            statusCheckOk.setSelected(false);
            statusCardOk.setSelected(false);
            statusObuOk.setSelected(false);
            statusPubFail.setSelected(false);
            statusPost.setSelected(false);

            // 如果过滤器监听器已设置，执行回调
            if (filterListener != null) {
                filterListener.onStatusSelected(getSelectedStatuses()); // 传递给监听器一个空列表
            }
        });

        // 设置确认按钮的点击事件
        confirm.setOnClickListener(v -> {
            // Unlike reset, confirm dismisses after notifying, so the listener runs while the
            // dialog is still showing.
            LogUtil.i("过滤器点击确定事件，开始处理逻辑");

            if (filterListener != null) {
                filterListener.onStatusSelected(getSelectedStatuses());
            }

            dismiss(); // 关闭对话框
        });
    }

    @Override
    public int getRootViewId() {
        return R.layout.dlg_order_filter;
    }

    /**
     * 切换状态的选中状态
     * @param statusTextView 状态文本视图
     */
    private void toggleStatus(TextView statusTextView) {
        // The view's selected flag is the only record of the choice, so the tag's appearance and
        // the reported codes always agree.
        statusTextView.setSelected(!statusTextView.isSelected());
    }

    private ArrayList<Integer> getSelectedStatuses() {
        if (selectedStatuses == null) {
            selectedStatuses = new ArrayList<>(0);
        }

        // Clearing first means every call rebuilds from scratch, so a tag deselected since the
        // last report is dropped.
        selectedStatuses.clear();
        // Each tag maps to a fixed code, and the codes are not consecutive: 0, 1, 3, 4, 5, 7.
        // Codes are added in this order, so selecting check-ok and post yields [1, 7].
        updateSelection(statusNoCheck, 0);
        updateSelection(statusCheckOk, 1);
        updateSelection(statusCardOk, 3);
        updateSelection(statusObuOk, 4);
        updateSelection(statusPubFail, 5);
        updateSelection(statusPost, 7);
        return selectedStatuses;
    }

    /**
     * Adds the code when the tag is selected, and the contains test keeps duplicates out.
     */
    private void updateSelection(TextView statusTextView, int status) {
        if (statusTextView.isSelected()) {
            if (!selectedStatuses.contains(status)) {
                selectedStatuses.add(status);
            }
        } else {
            if (selectedStatuses.contains(status)) {
                selectedStatuses.remove(status);
            }
        }
    }

    /**
     * 设置过滤器监听器
     * @param listener 订单状态选中监听器
     */
    public void setFilterListener(OnFilterConfirmListener listener) {
        this.filterListener = listener;
    }
}
