/*
 * Shows one row per card-update record with two action buttons, one for the card and one for the
 * sign, each handled by status. checkStatus decides, from the record's status string, whether a
 * button runs a time check or submits an exchange order directly through CardExchangeApi. A time
 * check can open a confirmation dialog, and confirming it launches ObuConnectActivity with the
 * order details. Direct submissions share one lazily created loading dialog and post an
 * ExchangeBean on success.
 */
package app.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.sc.clgg.R;
import com.sc.clgg.bean.ChangeCardSignBean;
import com.sc.clgg.bean.CheckTimeBean;
import com.sc.clgg.bean.DialogEvent;
import com.sc.clgg.dialog.LoadingDialog;
import com.wt.sl.sdk.activity.ObuConnectActivity;
import com.wt.sl.sdk.bean.event.ExchangeBean;

import app.common.AppConfig;
import app.common.StorageKeys;
import app.login.ClickUtils;
import app.net.ApiClient;
import app.obu.card.issue.CardExchangeApi;
import app.util.ScreenUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeCardAdapter extends RecyclerView.Adapter<ChangeCardAdapter.ChangeCardViewHolder> {

    /**
     * Used to inflate rows, resolve colors, show toasts and dialogs, and start ObuConnectActivity,
     * so it must be able to host dialogs.
     */
    public Context                               context;
    /**
     * Held by reference, not copied; a null list gives a count of zero, but onBindViewHolder
     * assumes it is non-null.
     */
    public ArrayList<ChangeCardSignBean.CardUpdateBean> cardUpdates;
    /**
     * Created on the first showLoading call and reused afterwards, so both buttons on every row
     * share one dialog.
     */
    public LoadingDialog loadingDialog;
    /**
     * Overwritten by each requestCheckTime call, so only the latest request is kept here.
     */
    public Call<CheckTimeBean> checkTimeCall;
    public ChangeCardAdapter(Context context,ArrayList<ChangeCardSignBean.CardUpdateBean> items){
        this.context = context;
        this.cardUpdates=items;
    }
    @Override
    public int getItemCount() {
        return cardUpdates==null?0:cardUpdates.size();
    }

    @NonNull
    @Override
    public ChangeCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChangeCardViewHolder(LayoutInflater.from(context).inflate(R.layout.item_service_order,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ChangeCardViewHolder holder, int position) {
      final ChangeCardSignBean.CardUpdateBean item=cardUpdates.get(position);
        holder.nameView.setText(item.getName());
        holder.plateView.setText(item.getVehiclePlate());
        holder.etcNoView.setText(item.getEcardNo());
        holder.obuNoView.setText(item.getObuNo());
        // Action 1 is true for status "0" or "2". For example, status "2" gives the exchange label
        // here and the push label on the sign button, because action 2 accepts only "0" or "1".
        holder.changeCardView.setText(checkStatus(1,item.getStatus())?"换补卡":"卡订单推送");
        holder.changeSignView.setText(checkStatus(2,item.getStatus())?"换补签":"签订单推送");

        holder.changeCardView.setBackgroundResource(R.drawable.order_service_card_selector);
        holder.changeCardView.setTextColor(context.getResources().getColor(R.color.ee8031));

        holder.changeSignView.setTextColor(context.getResources().getColor(R.color._4385f5));
        holder.changeSignView.setBackgroundResource(R.drawable.order_service_obu_selector);

        holder.changeCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Statuses that pass the check go through the server time check and a dialog. Any
                // other status submits the card exchange order at once, using the new card number
                // and a description built from the order number.
                if(checkStatus(1,item.getStatus())) {
                    requestCheckTime(item.getServiceOrderNo(), 0 ,item);
                }else {
                    CardExchangeApi.submitCardExchange(item.getServiceOrderNo() + "", item.getTradeNo(), item.getEcardNoNew(), "CLGG-DY-SDK-SQT-" + item.getServiceOrderNo(), new CardExchangeApi.ExchangeCallback() {

                        @Override
                        public void onStart(String msg) {
                            showLoading();
                        }

                        @Override
                        public void onSuccess() {

                            dismissLoading();
                            Toast.makeText(context,"换补卡成功", Toast.LENGTH_LONG).show();
                            // Other screens subscribed to ExchangeBean are told the exchange
                            // succeeded; the adapter itself does not refresh its list.
                            EventBus.getDefault().post(new ExchangeBean(true));
                        }

                        @Override
                        public void onFail(String msg) {

                            dismissLoading();
                            Toast.makeText(context,msg, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        holder.changeSignView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This mirrors the card button with type 1, but the direct path sends the new OBU
                // number and no description.
                if(checkStatus(2,item.getStatus())) {
                    requestCheckTime(item.getServiceOrderNo(), 1, item);
                }else{
                    CardExchangeApi.submitObuExchange(item.getServiceOrderNo() + "", item.getObuNoNew(), item.getTradeNo(), new CardExchangeApi.ExchangeCallback() {

                        @Override
                        public void onStart(String msg) {
                            showLoading();
                        }

                        @Override
                        public void onSuccess() {

                            dismissLoading();
                            Toast.makeText(context,"换补签成功", Toast.LENGTH_LONG).show();
                            EventBus.getDefault().post(new ExchangeBean(true));
                        }

                        @Override
                        public void onFail(String msg) {
                            dismissLoading();
                            Toast.makeText(context,msg, Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        });
    }
    /**
     * Shows the shared dialog unless it is already visible, then blocks outside-touch cancel each
     * time it is called.
     */
    private void showLoading(){
        if (loadingDialog==null){
            loadingDialog=new LoadingDialog(context);
            loadingDialog.show();
        }else {
            if (!loadingDialog.isShowing()){
                loadingDialog.show();
            }
        }
        loadingDialog.setCanceledOnTouchOutside(false);
    }
    /**
     * Id 0 launches the card exchange flow with plate and plate color; id 1 launches the OBU
     * exchange flow without them. Any other id does nothing. The description is the fixed prefix
     * plus the order number, so order 123 gives "CLGG-DY-SDK-SQT-123".
     */
    private void startObuConnect(int id,ChangeCardSignBean.CardUpdateBean updateBean){
        if(id==0) {
            //换补卡，动作码为17
            Intent intent = new Intent(context, ObuConnectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt(StorageKeys.KEY_ETC_ACTION_CODE, AppConfig.ETC_ACTION_CODE_CARD_EXCHANGE);
            bundle.putString("exchange_order_id", updateBean.getServiceOrderNo() + "");
            bundle.putString("card_num", updateBean.getEcardNo());
            bundle.putString("plate_num", updateBean.getVehiclePlate());
            //车牌颜色为空时传-1
            bundle.putInt("plate_color", Integer.parseInt(updateBean.getVehicleColor() == null ? "-1" : updateBean.getVehicleColor()));
            bundle.putString("exchange_change_des", "CLGG-DY-SDK-SQT-" + updateBean.getServiceOrderNo());
            intent.putExtras(bundle);
            context.startActivity(intent);
        }else  if(id==1) {
            //换补签，动作码为18
            Intent intent = new Intent(context, ObuConnectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt(StorageKeys.KEY_ETC_ACTION_CODE, AppConfig.ETC_ACTION_CODE_OBU_EXCHANGE);
            bundle.putString("exchange_order_id", updateBean.getServiceOrderNo() + "");
            bundle.putString("card_num", updateBean.getEcardNo());
            bundle.putString("exchange_change_des", "CLGG-DY-SDK-SQT-" + updateBean.getServiceOrderNo());
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }
    /**
     * Returns false for any action other than 1 or 2 and for a null status, because the comparison
     * uses "literal".equals.
     */
    private boolean checkStatus(int action,String statusCode){
        if(action==1){
            if("0".equals(statusCode)||"2".equals(statusCode)){
                return true;
            }
        }else if(action==2){
            if("0".equals(statusCode)||"1".equals(statusCode)){
                return true;
            }
        }
        return false;
    }
    /**
     * Safe to call before any dialog exists, since it checks for null first.
     */
    private void dismissLoading(){
        if (loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }


    /**
     * The type is passed both to the server and to the dialog, so 0 means card and 1 means sign
     * throughout.
     */
    private void requestCheckTime(int serviceOrderNo, final int type, final ChangeCardSignBean.CardUpdateBean item){

        checkTimeCall = new ApiClient().checkTime(serviceOrderNo, type);
        checkTimeCall.enqueue(new Callback<CheckTimeBean>() {
            @Override
            public void onResponse(Call<CheckTimeBean> call, Response<CheckTimeBean> response) {
                if (response.isSuccessful()) {
                    CheckTimeBean infoBean = response.body();
                    if (infoBean != null&&infoBean.getSuccess()) {

                        // Status "0" hands the server message to a DialogEvent subscriber, and
                        // status "1" opens the confirmation dialog. Any other status, and any
                        // non-2xx response, shows nothing.
                        if ("0".equals(infoBean.getStatus())) {

                            EventBus.getDefault().post(new DialogEvent(infoBean.getMsg()));

                        } else if ("1".equals(infoBean.getStatus())) {
                            showChangeDialog(type,item);
                        }

                    } else {
                        // A body with success false shows its message; a null body is ignored
                        // silently.
                        if (infoBean!=null) {
                            Toast.makeText(context, infoBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckTimeBean> call, Throwable t) {

                Toast.makeText(context, R.string.network_anomaly, Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Builds a non-cancelable confirmation dialog whose tip text depends on the change type. Only
     * the confirm button proceeds to startObuConnect, and the dialog is closed first.
     */
    private void showChangeDialog(final int changeType, final ChangeCardSignBean.CardUpdateBean item) {

        final AlertDialog alertDialog;
        View view = View.inflate(context, R.layout.dialog_change_card, null);
        TextView tvConfirmChange = view.findViewById(R.id.tv_confirm_change);
        TextView tvOperaTip = view.findViewById(R.id.tv_opera_tip);
        TextView tvCancelChange = view.findViewById(R.id.tv_cancel_change);

        tvOperaTip.setText(changeType == 0?"请使用新ETC卡片进行换补卡操作！":"请使用原ETC卡片及新OBU设备进行换补签操作！");

        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(view);

        tvConfirmChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks within 1000 ms of the previous one are ignored, so repeated taps cannot
                // start the connect activity twice.
                if (ClickUtils.isFastClick(1000)) {
                    return;
                }
                if (alertDialog != null && alertDialog.isShowing()){
                    alertDialog.dismiss();
                    startObuConnect(changeType,item);
                }
            }
        });
        tvCancelChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(1000)) {
                    return;
                }
                if (alertDialog != null && alertDialog.isShowing()){
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        // The transparent background lets the custom layout's own shape show instead of the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();

        // Window attributes are changed after show(); the width is 75% of the screen, so a 1080 px
        // wide screen gives 810 px.
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.width = (int) (ScreenUtils.getScreenWidth(context) * 0.75);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        alertDialog.getWindow().setAttributes(lp);
    }

    public static class ChangeCardViewHolder extends RecyclerView.ViewHolder{
        public TextView nameView,plateView,etcNoView,obuNoView,changeCardView,changeSignView;

        public ChangeCardViewHolder(View itemView) {
            super(itemView);
            nameView=itemView.findViewById(R.id.tvName);
            plateView=itemView.findViewById(R.id.tvVehiclePlate);
            etcNoView=itemView.findViewById(R.id.tvETCNo);
            obuNoView=itemView.findViewById(R.id.tvOBUNo);
            changeCardView=itemView.findViewById(R.id.tvChangeCard);
            changeSignView=itemView.findViewById(R.id.tvChangeSign);

        }
    }

}
