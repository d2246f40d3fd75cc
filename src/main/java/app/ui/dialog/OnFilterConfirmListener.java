/*
 * Callback that receives the order status codes chosen in the filter dialog.
 */
package app.ui.dialog;

import java.util.ArrayList;

/**
 * 订单过滤器确认监听器
 */
public interface OnFilterConfirmListener {
    void onStatusSelected(ArrayList<Integer> selectedStatusList);
}
