/*
 * Fills one order row in a list and chooses what its action button does based on the order's
 * status. bind copies text fields from the record, then maps orderStatus to a label, a colour and
 * an optional action. Each action opens another screen with the record as JSON under "order", and
 * the connection screen also gets an "action" value naming the step. The two failure states show
 * the stored reason in a dialog, or a toast when there is none. The progress-dialog helpers create
 * one dialog per holder on first use and reuse it afterwards.
 */
package com.wt.sl.sdkep.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.wt.sl.sdk.R;
import com.wt.sl.sdkep.activity.connect.EpObuConnectActivity;
import com.wt.sl.sdkep.activity.order.EpHandleOrdersActivity;
import com.wt.sl.sdkep.activity.review.EpReviewActivity;
import com.wt.sl.sdkep.activity.sketch.EpSketchShowInstallActivity;
import com.wt.sl.sdkep.net.res.VehicleListRes;
import com.wt.sl.sdkep.util.EpActionEnum;
import com.wt.sl.sdkep.util.EpOrderStatusEnum;

import app.base.adapter.BaseListViewHolder;
import app.common.JsonUtils;
import app.ui.dialog.MessageDialog;
import app.ui.dialog.ProgressDialog;

public class EpHandleOrdersHolder extends BaseListViewHolder<VehicleListRes.RecordDTO> {
    public final AppCompatTextView tv_home_order_status;
    public final AppCompatTextView tv_order_time;
    public final AppCompatTextView tv_order_name;
    public final AppCompatTextView tv_order_tel;
    public final AppCompatTextView tv_order_vehicle_plate;
    public final AppCompatTextView tv_order_etc_card_id;
    public final AppCompatTextView tv_order_obu_no;
    public final AppCompatTextView tv_home_order_operator;
    /**
     * Created on first use by initProgressDialog and reused by showProgressDialog and
     * dismissLoading.
     */
    public ProgressDialog progressDialog;
    /**
     * The adapter that built this holder, set by EpHomeOrdersAdapter.buildHolder right after
     * construction.
     */
    public EpHomeOrdersAdapter adapter;


    /**
     * Looks up every row view once when the holder is built, so each later bind only writes values
     * into them.
     */
    public EpHandleOrdersHolder(View itemView) {
        super(itemView);
        tv_home_order_status = itemView.findViewById(R.id.tv_home_order_status);
        tv_order_time = itemView.findViewById(R.id.tv_order_time);
        tv_order_name = itemView.findViewById(R.id.tv_order_name);
        tv_order_tel = itemView.findViewById(R.id.tv_order_tel);
        tv_order_vehicle_plate = itemView.findViewById(R.id.tv_order_vehicle_plate);
        tv_order_etc_card_id = itemView.findViewById(R.id.tv_order_etc_card_id);
        tv_order_obu_no = itemView.findViewById(R.id.tv_order_obu_no);
        tv_home_order_operator = itemView.findViewById(R.id.tv_home_order_operator);
    }


    public void setAdapter(EpHomeOrdersAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void bind(VehicleListRes.RecordDTO model) {
        // bind reads model.companyInfo directly, so every record passed in needs a non-null
        // companyInfo.
        tv_order_name.setText(model.companyInfo.companyName);
        tv_order_tel.setText(model.companyInfo.agentPhoneNumber);
        tv_order_vehicle_plate.setText(model.plateNumber);
        // A null or empty OBU or card number is shown as the placeholder " --" so the row never
        // shows a blank field.
        tv_order_obu_no.setText(TextUtils.isEmpty(model.obuNo) ? " --" : model.obuNo);
        tv_order_etc_card_id.setText(TextUtils.isEmpty(model.etcNo) ? " --" : model.etcNo);
        tv_order_time.setText(model.createTime);
        // Marquee scrolling only runs on a single-line, focusable, horizontally scrolling view,
        // which is why these settings are applied together on the name field.
        tv_order_name.setMarqueeRepeatLimit(Integer.MAX_VALUE);
        tv_order_name.setFocusable(true);
        tv_order_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv_order_name.setSingleLine();
        tv_order_name.setFocusableInTouchMode(true);
        tv_order_name.setHorizontallyScrolling(true);

        // These are the defaults: grey colour and empty text. An empty actionName later hides the
        // button.
        String orderStatusName = "";
        String actionName = "";
        int orderStatusColor = Color.parseColor("#BDBDBD");


        // Each actionable branch replaces the button's click listener. For example, a VERIFIED
        // record gets an orange "待发OBU" label and a "发OBU" button that calls doPubObu. Branches
        // without an action keep whatever listener the row had before, but the button is set to
        // GONE, so it cannot be clicked.
        if (model.orderStatus == EpOrderStatusEnum.CREATED.getValue()) {
            orderStatusColor = Color.parseColor("#FF965F");
            orderStatusName = "待审核";
            actionName = "去审核";
            tv_home_order_operator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doReview(model);
                }
            });
        } else if (model.orderStatus == EpOrderStatusEnum.VERIFIED.getValue()) {
            orderStatusColor = Color.parseColor("#FF965F");
            orderStatusName = "待发OBU";
            actionName = "发OBU";
            tv_home_order_operator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doPubObu(model);
                }
            });
        } else if (model.orderStatus == EpOrderStatusEnum.WAIT_ISSUE_CARD.getValue()) {
            orderStatusColor = Color.parseColor("#FF965F");
            orderStatusName = "待发卡";
            actionName = "发卡";
            tv_home_order_operator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doPubCard(model);
                }
            });
        } else if (model.orderStatus == EpOrderStatusEnum.WAIT_ACTIVE.getValue()) {
            orderStatusColor = Color.parseColor("#FF965F");
            orderStatusName = "待激活";
            actionName = "激活";
            tv_home_order_operator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doActive(model);
                }
            });
        } else if (model.orderStatus == EpOrderStatusEnum.REVIEW_FILED.getValue()) {
            // For this status the label comes from the server's orderStatusValue text, not fixed
            // text, and is shown in red.
            orderStatusColor = Color.parseColor("#F4521B");
            orderStatusName = model.orderStatusValue;
            actionName = "查看原因";
            tv_home_order_operator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doLookReviewFailedReason(model);
                }
            });
        } else if (model.orderStatus == EpOrderStatusEnum.FAILED.getValue()) {
            orderStatusColor = Color.parseColor("#F4521B");
            orderStatusName = "发行失败";
            actionName = "查看原因";
            tv_home_order_operator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doLookFailedReason(model);
                }
            });
        } else if (model.orderStatus == EpOrderStatusEnum.ISSUED.getValue()) {
            // A completed order leaves actionName empty, so the row shows a grey "已完成" label with
            // no button.
            orderStatusColor = Color.parseColor("#BDBDBD");
            orderStatusName = "已完成";
        } else {
            orderStatusName = model.orderStatusValue;
            orderStatusColor = Color.parseColor("#BDBDBD");
            actionName = "";
        }
        // Visibility is decided once, after the status chain, so every branch ends with the
        // button's text and visibility matching its action.
        if (!TextUtils.isEmpty(actionName)) {
            tv_home_order_operator.setVisibility(View.VISIBLE);
            tv_home_order_operator.setText(actionName);
        } else {
            tv_home_order_operator.setVisibility(View.GONE);
        }
        tv_home_order_status.setTextColor(orderStatusColor);
        tv_home_order_status.setText(orderStatusName);

    }


    /**
     * Activation first opens the install-instruction screen without an "action" extra. That screen
     * then opens the connection screen with the active action.
     */
    private void doActive(VehicleListRes.RecordDTO data) {
        Intent intent = new Intent(getActivity(), EpSketchShowInstallActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("order", JsonUtils.toJson(data));
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * Opens the connection screen with the pubobu action so it runs the OBU-issuing step for this
     * order.
     */
    private void doPubObu(VehicleListRes.RecordDTO data) {
        Intent intent = new Intent(getActivity(), EpObuConnectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("order", JsonUtils.toJson(data));
        bundle.putInt("action", EpActionEnum.pubobu.getValue());
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * Same as doPubObu, but the pubcard action makes the connection screen run the card-issuing
     * step.
     */
    private void doPubCard(VehicleListRes.RecordDTO data) {
        Intent intent = new Intent(getActivity(), EpObuConnectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("order", JsonUtils.toJson(data));
        bundle.putInt("action", EpActionEnum.pubcard.getValue());
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * The review screen receives only the order JSON and no action value.
     */
    private void doReview(VehicleListRes.RecordDTO data) {
        Intent intent = new Intent(getActivity(), EpReviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("order", JsonUtils.toJson(data));
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }


    /**
     * The toast path casts the holder's activity to EpHandleOrdersActivity, so this only works
     * when the list is hosted by that activity.
     */
    private void doLookFailedReason(VehicleListRes.RecordDTO data) {
        if (TextUtils.isEmpty(data.failedMsg)) {
            ((EpHandleOrdersActivity) getActivity()).showToast("没有失败原因");
            return;
        }

        // The dialog has only a confirm button, and outside touches and back cannot close it, so
        // the reader must press confirm. Both listeners just dismiss it.
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle("失败原因");
        dialog.setContent(data.failedMsg);
        dialog.setShowCancel(false);
        dialog.setSureText("确定");
        dialog.setCancelListener(v -> {
            dialog.dismiss();
        });
        dialog.setSureListener(v -> {
            dialog.dismiss();
        });
        dialog.setTouchable(false);
        dialog.setCancelable(false);
        dialog.create();
        dialog.show();
    }


    /**
     * Mirrors doLookFailedReason, but reads reviewMsg and uses the refusal title and toast text.
     */
    private void doLookReviewFailedReason(VehicleListRes.RecordDTO data) {
        if (TextUtils.isEmpty(data.reviewMsg)) {
            ((EpHandleOrdersActivity) getActivity()).showToast("没有拒绝原因");
            return;
        }
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle("拒绝原因");
        dialog.setContent(data.reviewMsg);
        dialog.setShowCancel(false);
        dialog.setSureText("确定");
        dialog.setCancelListener(v -> {
            dialog.dismiss();
        });
        dialog.setSureListener(v -> {
            dialog.dismiss();
        });
        dialog.setTouchable(false);
        dialog.setCancelable(false);
        dialog.create();
        dialog.show();
    }


    /**
     * Builds the dialog only on the first call, as non-cancelable and not dismissible by outside
     * touch. Later calls reuse the same instance.
     */
    private void initProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setTouchable(false);
            progressDialog.create();
        }
    }

    /**
     * Updates the message each time, so one dialog instance can show different progress texts.
     */
    private void showProgressDialog(String tsp) {
        initProgressDialog();
        progressDialog.setContent(tsp);
        progressDialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private void dismissLoading() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
