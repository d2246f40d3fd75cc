/*
 * Shows one order as a list row and maps its numeric state to a status label, colour, dot icon and
 * at most one action button. Clicking the button does one of four things: submits an audit
 * (request code 8002), opens ObuConnectActivity to issue a card or an OBU, sends a card-and-tag
 * push (request code 8006), or shows a reason dialog. Before a card or OBU is issued, the order's
 * plate and name are checked against the values in the OrderGroupAdapter given through
 * setUserInfoProvider, so that setter must run before state-1 rows are bound. A network action
 * that succeeds posts an OrderRefreshBean on EventBus so that subscribers can reload. Both network
 * actions share one lazily created progress dialog.
 */
package app.order.holder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.activity.ObuConnectActivity;
import com.wt.sl.sdk.bean.AccountInfoResponse;
import com.wt.sl.sdk.bean.OrderRefreshBean;
import com.wt.sl.sdk.bean.http.req.Param8006;
import com.wt.sl.sdk.bean.http.req.ParamOrderAudit;
import com.wt.sl.sdk.bean.obu.VehicleBean;
import com.wt.sl.sdk.bean.order.HandleOrdersModel;
import com.wt.sl.sdk.core.BaseResponse;
import com.wt.sl.sdk.tools.LogUtil;

import app.base.ApiCallback;
import app.base.TransmitCardApi;
import app.base.adapter.BaseListViewHolder;
import app.base.HttpManager;
import app.common.AppConfig;
import app.common.DateUtils;
import app.common.JsonUtils;
import app.common.LoginManager;
import app.common.RequestBodyFactory;
import app.common.UiUtils;
import app.order.adapter.OrderGroupAdapter;
import app.ui.dialog.OrderFailDialog;
import app.ui.dialog.ProgressDialog;

import org.greenrobot.eventbus.EventBus;

public class OrderHandleHolder extends BaseListViewHolder<HandleOrdersModel> {
    public final AppCompatTextView statusText;
    public final AppCompatTextView timeText;
    public final AppCompatTextView nameText;
    public final AppCompatTextView telText;
    public final AppCompatTextView plateText;
    public final AppCompatTextView etcCardText;
    public final AppCompatTextView obuNoText;
    public final AppCompatTextView operatorText;
    /**
     * Supplies the applicant's plate, name and current date. Binding a state-1 row reads
     * getCurrentDate, and card or OBU issuing reads the plate and name, so it must be set before
     * either happens.
     */
    public OrderGroupAdapter userInfoProvider;
    /**
     * Left null until the first network action. After that the same instance is reused for every
     * later request from this holder.
     */
    public ProgressDialog loadingDialog;

    public OrderHandleHolder(View v) {
        super(v);
        statusText = v.findViewById(R.id.tv_home_order_status);
        timeText = v.findViewById(R.id.tv_order_time);
        nameText = v.findViewById(R.id.tv_order_name);
        telText = v.findViewById(R.id.tv_order_tel);
        plateText = v.findViewById(R.id.tv_order_vehicle_plate);
        etcCardText = v.findViewById(R.id.tv_order_etc_card_id);
        obuNoText = v.findViewById(R.id.tv_order_obu_no);
        operatorText = v.findViewById(R.id.tv_home_order_operator);
    }

    /**
     * Fills every field on each call, because the holder may be reused for a different order. An
     * empty card or OBU number shows "--" instead of blank text.
     */
    @Override
    public void bind(HandleOrdersModel item) {
        timeText.setText(item.createTime);
        nameText.setText(item.userName);
        telText.setText(item.tel);
        plateText.setText(item.vehiclePlate);

        if (!TextUtils.isEmpty(item.cardNo)) {
            etcCardText.setText(item.cardNo);
        } else {
            etcCardText.setText("--");
        }
        if (!TextUtils.isEmpty(item.obuNo)) {
            obuNoText.setText(item.obuNo);
        } else {
            obuNoText.setText("--");
        }

        // Every switch branch below overwrites these four values. Only the listener can remain
        // null: in state 7, in unknown states, and in state 4 once an express handler is recorded.
        int statusTextColor = R.color.green_103_206_66;
        int imgRes = R.drawable.dot_gray_order_status_doing;
        String statusString = "";
        String operatorString = "";
        View.OnClickListener listener = null;
        // States 0 (pending audit), 1 (approved), 2 (rejected), 3 (card issued), 4 (OBU issued), 5
        // (issue failed) and 7 (completed) each get a label. Any other value falls to the default
        // label.
        switch (item.state) {
            case 0:
                statusTextColor = R.color.red_220_44_41;
                imgRes = R.drawable.dot_gray_order_status_failure;
                statusString = "未审核";
                operatorString = "审核";
                listener = v -> submitAudit(item.orderId);
                break;
            case 1:
                statusTextColor = R.color.green_103_206_66;
                imgRes = R.drawable.dot_gray_order_status_doing;
                statusString = "审核通过";
                operatorString = "发行卡片";
                String orderid = item.orderId;
                AccountInfoResponse accountInfoBean = new AccountInfoResponse();
                // The chained assignment copies userName into both accountName and
                // fundAccountName. issueCard later compares fundAccountName against the provider's
                // name.
                accountInfoBean.accountName = accountInfoBean.fundAccountName = item.userName;
                accountInfoBean.mobile = item.tel;
                accountInfoBean.certifiType = item.userIdType;
                accountInfoBean.certifiNo = item.userIdNum;
                accountInfoBean.ownerType = item.ownerType;
                accountInfoBean.bank = item.bank;
                accountInfoBean.bankAddr = item.bankAddr;
                accountInfoBean.bankAccount = item.bankAccount;
                accountInfoBean.taxpayerCode = item.taxpayerCode;
                accountInfoBean.department = item.department;
                accountInfoBean.agentName = item.agentName;
                accountInfoBean.agentIdType = item.agentIdType;
                accountInfoBean.agentIdNum = item.agentIdNum;

                // The account and vehicle objects are built at bind time and captured by the click
                // lambda, so a click sends the order data that was current when the row was bound.
                final VehicleBean vehicleInfoBean = new VehicleBean();
                vehicleInfoBean.vehPlate = item.vehiclePlate;
                vehicleInfoBean.vehColor = item.vehicleColor;
                vehicleInfoBean.type = item.vehicleType;
                vehicleInfoBean.vehUserType = item.userType;

                // The provider's current date is parsed to milliseconds once, during bind, and
                // frozen into the listener. It is passed to the card-issuing screen as the order
                // creation time.
                final long createTimeMillis = DateUtils.parseDateToMillis(userInfoProvider.getCurrentDate());

                listener = v -> issueCard(orderid, accountInfoBean, vehicleInfoBean, createTimeMillis);
                break;
            case 5:
                statusTextColor = R.color.red_220_44_41;
                imgRes = R.drawable.dot_gray_order_status_failure;
                statusString = "发行失败";
                operatorString = "查看原因";
                listener = v -> showIssueFailureDialog(item.userName, item.tel, item.vehiclePlate, item.description);
                break;
            case 3:
                statusTextColor = R.color.green_103_206_66;
                imgRes = R.drawable.dot_gray_order_status_doing;
                statusString = "已发卡";
                operatorString = "发行OBU";
                listener = v -> issueObu(item);
                break;
            case 4:
                statusString = "已发OBU";
                statusTextColor = R.color.gray_189_189_189;
                imgRes = R.drawable.dot_gray_order_status_finish;
                operatorString = "";
                // A push is offered only when expressBy is empty. Otherwise operatorString stays
                // empty and the listener stays null, so the button is hidden.
                if (TextUtils.isEmpty(item.expressBy)) {
                    operatorString = "卡签推送";
                    listener = v -> pushCard(item);
                }
                break;
            case 2:
                statusTextColor = R.color.red_220_44_41;
                imgRes = R.drawable.dot_gray_order_status_failure;
                statusString = "审核拒绝";
                operatorString = "查看原因";
                listener = v -> showRejectReason(item);
                break;
            case 7:
                statusTextColor = R.color.gray_189_189_189;
                imgRes = R.drawable.dot_gray_order_status_finish;
                statusString = "已完成";
                operatorString = "";
                break;
            default:
                statusTextColor = R.color.gray_189_189_189;
                imgRes = R.drawable.dot_gray_order_status_finish;
                statusString = "未知状态";
                operatorString = "";
                break;
        }

        statusText.setText(statusString);
        statusText.setTextColor(UiUtils.getColor(getActivity(), statusTextColor));
        statusText.setCompoundDrawablesWithIntrinsicBounds(imgRes, 0, 0, 0);

        // Both branches set the visibility explicitly, so a reused row that showed a button for an
        // earlier order hides it now. A stale listener may stay attached, but a GONE view takes no
        // clicks.
        if (TextUtils.isEmpty(operatorString) || listener == null) {
            operatorText.setVisibility(View.GONE);
        } else {
            operatorText.setVisibility(View.VISIBLE);
            operatorText.setText(operatorString);
            operatorText.setOnClickListener(listener);
        }

    }


    public void setUserInfoProvider(OrderGroupAdapter provider) {
        this.userInfoProvider = provider;
    }

    /**
     * Shows the progress dialog before sending. Each callback dismisses it, so it does not stay on
     * screen whether the request succeeds or fails.
     */
    private void submitAudit(String orderId) {
        final ParamOrderAudit audit = new ParamOrderAudit();
        audit.setOrderId(orderId);
        audit.accept();
        showProgressDialog("审核申请中");
        audit.setOptBy(LoginManager.getInstance().getOptBy(getActivity()));
        String json = JsonUtils.toJson(audit);
        LogUtil.i(json);
        // The serialized audit goes to transmitCardInfos as a JSON body tagged with request code
        // 8002, and the reply arrives asynchronously through ApiCallback.
        HttpManager.getInstance().create(TransmitCardApi.class).transmitCardInfos(RequestBodyFactory.createJsonBody("8002", json))
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {

                        LogUtil.e("审核结果" + response.toString());
                        dismissLoading();
                        showTips("审核成功");
                        //刷新界面
                        EventBus.getDefault().post(new OrderRefreshBean(true));

                    }

                    // No refresh event is posted on failure, so the row keeps its pending state
                    // and the user can tap audit again.
                    @Override
                    public void onError(int errorCode, String msg) {
                        LogUtil.e("审核结果" + msg);
                        showTips("审核提交失败，请重试");
                        dismissLoading();
                    }
                });
    }



    /**
     * Runs two checks in order, plate then name, and stops at the first mismatch with a tip. Only
     * when both match does it start the issuing activity.
     */
    private void issueCard(String orderid, AccountInfoResponse accountInfoBean, VehicleBean vehicleInfoBean, long createTimeMillis) {
        // TextUtils.equals treats two nulls as equal, so a plate missing on both sides passes this
        // check. A null on only one side fails it.
        if (!TextUtils.equals(vehicleInfoBean.vehPlate, userInfoProvider.getPlateNum())) {
            showTips("申请人车牌号和订单车牌号不一致，不能发行");
            return;
        }

        if (!TextUtils.equals(accountInfoBean.fundAccountName, userInfoProvider.getName())) {
            showTips("申请人姓名和订单姓名不一致，不能发行");
            return;
        }
        LogUtil.i("发行卡片");
        // The account and vehicle objects cross the activity boundary as JSON strings, together
        // with the order id and creation time.
        String accountJson = JsonUtils.toJson(accountInfoBean);
        String vehicleJson = JsonUtils.toJson(vehicleInfoBean);
        Intent intent = getIntent(ObuConnectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("ORDER_ID_KEY", orderid);
        bundle.putString("ACCOUNT_INFO_KEY", accountJson);
        bundle.putString("VEHICLE_INFO_KEY", vehicleJson);
        bundle.putLong("ORDER_CREATE_TIME_KEY", createTimeMillis);
        // The action code tells ObuConnectActivity to issue a card. issueObu starts the same
        // activity with the OBU code and sends only the order id.
        bundle.putInt("ETC_ACTION_CODE_KEY", AppConfig.ETC_ACTION_CODE_PUB_CARD);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);

    }

    /**
     * Makes the same plate and name checks as issueCard, but compares the raw order fields
     * directly because no beans are built for the OBU case.
     */
    private void issueObu(HandleOrdersModel data) {
        LogUtil.d(data.toString());
        LogUtil.d(userInfoProvider.getPlateNum() + "           " + userInfoProvider.getName());
        if (!TextUtils.equals(data.vehiclePlate, userInfoProvider.getPlateNum())) {
            showTips("申请人车牌号和订单车牌号不一致，不能发行");
            return;
        }

        if (!TextUtils.equals(data.userName, userInfoProvider.getName())) {
            showTips("申请人姓名和订单姓名不一致，不能发行");
            return;
        }
        LogUtil.i("发行OBU");
        Intent intent = getIntent(ObuConnectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("ORDER_ID_KEY", data.orderId);
        bundle.putInt("ETC_ACTION_CODE_KEY", AppConfig.ETC_ACTION_CODE_PUB_OBU);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);

    }

    /**
     * Builds the 8006 push request with optType 2 and shows a progress dialog while it runs. On
     * success it refreshes the list through EventBus.
     */
    private void pushCard(HandleOrdersModel data) {
        LogUtil.i("点击推送");
        showProgressDialog("正在推送");
        Param8006 param8006 = new Param8006();
        param8006.orderId = data.orderId;
        param8006.optBy = LoginManager.getInstance().getOptBy(getActivity());
        param8006.optType = 2;
        // The push is marked final only when both identifiers exist. For example, a cardNo with an
        // empty obuId leaves isFinalPush, cardNo and obuId unset.
        if (!TextUtils.isEmpty(data.cardNo) && !TextUtils.isEmpty(data.obuId)) {
            param8006.isFinalPush = 1;
            param8006.cardNo = data.cardNo;
            param8006.obuId = data.obuId;
        }
        String json = JsonUtils.toJson(param8006);
        LogUtil.i(json);
        HttpManager.getInstance().create(TransmitCardApi.class).transmitCardInfos(RequestBodyFactory.createJsonBody("8006", json))
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        LogUtil.e("推送结果" + response.toString());
                        dismissLoading();
                        showTips("推送成功");
                        EventBus.getDefault().post(new OrderRefreshBean(true));
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        LogUtil.e("推送失败" + msg);
                        dismissLoading();
                        // The server's message is shown when there is one. The generic failure
                        // text appears only when msg is null or empty.
                        showTips(TextUtils.isEmpty(msg) ? "卡签发行推送失败，请重试" : msg);

                    }
                });
    }

    /**
     * Uses the same dialog as showIssueFailureDialog with a different title, and takes the reason
     * from the order's description field.
     */
    private void showRejectReason(HandleOrdersModel data) {
        OrderFailDialog dialog = new OrderFailDialog(getActivity());
        dialog.setFailReason("拒绝原因");
        dialog.setOrderInfo(data.userName, data.tel, data.vehiclePlate, data.description);
        dialog.setTouchable(false);
        dialog.create();
        dialog.show();
    }

    private void showIssueFailureDialog(String userName, String tel, String vehiclePlate, String failReason) {
        OrderFailDialog dialog = new OrderFailDialog(getActivity());
        dialog.setFailReason("发行失败原因");
        dialog.setOrderInfo(userName, tel, vehiclePlate, failReason);
        dialog.setTouchable(false);
        dialog.create();
        dialog.show();
    }

    /**
     * Creates the dialog only on first use. setCancelable(false) stops the back key from
     * dismissing it, so it closes only through dismissLoading.
     */
    private void initProgressDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setCancelable(false);
            loadingDialog.setTouchable(false);
            loadingDialog.create();
        }
    }

    /**
     * Because the dialog is shared, starting a second request while one is running only replaces
     * the text of the dialog already showing.
     */
    private void showProgressDialog(String content) {
        initProgressDialog();
        loadingDialog.setContent(content);
        loadingDialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so a callback can call
     * it without checking first.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
