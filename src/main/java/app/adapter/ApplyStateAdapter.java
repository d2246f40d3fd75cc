/*
 * Shows a list of card applications in a RecyclerView and turns each application's status into
 * labels, a colored badge or icon, and a click action. The adapter owns one list that
 * replaceApplyStates, appendApplyStates and clear change in place before telling the RecyclerView
 * what moved. onBindViewHolder fills the text rows, then calls bindVehicleType and bindStatusView,
 * then sets a listener on the title area. That listener either opens another screen or, for status
 * "9", calls requestSubmittedInfo, which runs an asynchronous Retrofit call and may show a dialog.
 * The Context captured in onCreateViewHolder is shared by binding, the dialog and the activity
 * launches, so nothing that needs it can run before the first holder is created.
 */
package app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.login.ClickUtils;
import app.net.ApiClient;

import com.sc.clgg.R;
import com.sc.clgg.activity.etc.ConfigproductActivity;
import com.sc.clgg.activity.etc.SupMaterialActivity;
import com.sc.clgg.activity.etc.opencard.ReSubmitUserInfoActivity;
import com.sc.clgg.bean.ApplyStateList;
import com.sc.clgg.bean.HasSubmittedInfoBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApplyStateAdapter extends RecyclerView.Adapter<ApplyStateAdapter.ApplyStateViewHolder> {
    /**
     * Taken from the parent in onCreateViewHolder and used for colors, inflating the dialog,
     * toasts and starting activities; it stays null until the first holder is created.
     */
    private Context context;
    /**
     * The same list instance is kept for the adapter's whole life, and callers' lists are copied
     * into it rather than stored, so later changes to a caller's list do not reach the adapter.
     */
    private List<ApplyStateList.ApplyState> applyStates = new ArrayList<>();
    /**
     * Holds the most recent hasSubmittedInfo call; each request overwrites it.
     */
    private Call<HasSubmittedInfoBean> submitCall=null;

    @NonNull
    @Override
    public ApplyStateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        // attachToRoot is false because the RecyclerView attaches item views itself.
        return new ApplyStateViewHolder(LayoutInflater.from(context).inflate(R.layout.item_apply_state,parent,false));
    }

    @Override
    public int getItemCount() {
        return applyStates == null ? 0 : applyStates.size();
    }

    /**
     * Looks up each row view once so that binding only sets text, colors and listeners.
     */
    public class ApplyStateViewHolder extends RecyclerView.ViewHolder{
        private TextView applyTimeText;
        private TextView carNoText;
        private TextView cardTypeText;
        private TextView etcCardText;
        private TextView auditStateText;
        private ImageView stateIcon;
        private TextView etcMessageText;
        private TextView etcBankText;
        private TextView etcObuText;
        private TextView applyTypeText;
        private LinearLayout carTitleLayout;


        public ApplyStateViewHolder(@NonNull View itemView) {
            super(itemView);
            applyTimeText = itemView.findViewById(R.id.tv_apply_time);
            carNoText = itemView.findViewById(R.id.tv_car_no);
            etcCardText = itemView.findViewById(R.id.tv_etc_card);
            cardTypeText = itemView.findViewById(R.id.tv_card_type);
            auditStateText = itemView.findViewById(R.id.tv_audit_state);
            stateIcon = itemView.findViewById(R.id.iv_apply_state);
            etcMessageText = itemView.findViewById(R.id.tv_etc_message);
            etcBankText = itemView.findViewById(R.id.tv_etc_bank);
            etcObuText = itemView.findViewById(R.id.tv_etc_obu);
            applyTypeText = itemView.findViewById(R.id.tv_apply_type);
            // This layout is the click target for the status actions set in onBindViewHolder.
            carTitleLayout = itemView.findViewById(R.id.tv_car_title);
        }
    }

    /**
     * 替换当前列表数据
     *
     * @param applyStates 新数据
     */
    public void replaceApplyStates(List<ApplyStateList.ApplyState> applyStates){
        // Clears and refills the list, then redraws every row, since any position may have
        // changed.
        this.applyStates.clear();
        this.applyStates.addAll(applyStates);
        notifyDataSetChanged();
    }

    /**
     *
     *  追加数据
     * */
    public void appendApplyStates(List<ApplyStateList.ApplyState> applyStates){
        // A null or empty batch returns before any notify call, so no empty insert is reported.
        if (applyStates == null || applyStates.size() <= 0) {
            return;
        }
        this.applyStates.addAll(applyStates);
        // The insert starts at the old end of the list; for example, 10 items plus 5 new gives
        // size 15 and a start of 15 - 5 = 10, with a count of 5.
        notifyItemRangeInserted(this.applyStates.size() - applyStates.size(), applyStates.size());
    }


    /**
     *
     * 清空数据
     * */
    public void clear(){
        // Empties the list and redraws, leaving getItemCount at 0.
        this.applyStates.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final ApplyStateViewHolder holder, int position) {
        // The item is read at the holder's current adapter position and kept final so the click
        // listener below acts on this same item.
        final ApplyStateList.ApplyState applyState = applyStates.get(holder.getAdapterPosition());
        holder.applyTimeText.setText("申请时间:  " + applyState.getCreateTime());
        // Only product type "1" shows T+7; any other value, including null, shows T+1.
        if("1".equals(applyState.getProductType())){
            holder.cardTypeText.setText("卡类型:  T+7");
        }else{
            holder.cardTypeText.setText("卡类型:  T+1");
        }
        holder.carNoText.setText("车牌:  " + applyState.getVehiclePlate());
        // Null card, bank and OBU numbers show as an empty value after their label instead of the
        // text "null".
        holder.etcCardText.setText("ETC卡号:  " +( applyState.getECardNo()==null?"":applyState.getECardNo() ));
        // Every row gets the same signing text, whatever its status.
        holder.etcMessageText.setText("签约信息: 已签约 ");
        holder.etcBankText.setText("银行卡:  " + (applyState.getBankCardNo()==null ? "" : applyState.getBankCardNo()));
        holder.etcObuText.setText("OBU序列号:  " + (applyState.getObuNo()==null?"":applyState.getObuNo()));

        String vehicleType = applyState.getVehicleType();
        bindVehicleType(holder,vehicleType);
        // Runs after the text rows because it resets and then sets the badge text, color and icon
        // for the status.
        bindStatusView(holder, applyState); //申请状态view
        // A new listener is set on each bind, so a recycled holder never keeps the previous item's
        // action.
        holder.carTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only statuses "3", "4" and "9" do anything on click. Java's switch on a String
                // throws NullPointerException if the status is null.
                switch (applyState.getStatus()) {
                    case "3": //退回补件
                        // The correction screen gets the application number, the record id as
                        // icbcEtcCardId and the product type.
                        context.startActivity(new Intent(context, SupMaterialActivity.class).putExtra("applyNo", applyState.getApplyNo())
                                .putExtra("icbcEtcCardId", applyState.getId()).putExtra("type", applyState.getProductType()));
                        break;
                    case "4": //重新确认
                        // The reconfirm screen gets the application number and record id but no
                        // product type.
                        context.startActivity(new Intent(context, ConfigproductActivity.class)
                                .putExtra("applyNo", applyState.getApplyNo())
                                .putExtra("icbcEtcCardId", applyState.getId()));
                        break;
                    case "9": //退回修改
                        // The network request is sent only when ClickUtils.isFastClick(1500)
                        // returns false.
                        if (!ClickUtils.isFastClick(1500)) {
                            requestSubmittedInfo(applyState.getApplyNo());
                        }
                        break;
                }
            }
        });
    }
    /**
     *
     * 请求是否提交了用户信息
     * */
    private void requestSubmittedInfo(final String applyNo){
        // A new ApiClient is created for each request, and the returned call is kept in
        // submitCall.
        submitCall=new ApiClient().hasSubmittedInfo(applyNo);
        // enqueue runs the request off the main thread. Retrofit on Android delivers onResponse
        // and onFailure back on the main thread, so they can touch views.
        submitCall.enqueue(new Callback<HasSubmittedInfoBean>() {
            @Override
            public void onResponse(Call<HasSubmittedInfoBean> call, Response<HasSubmittedInfoBean> response) {
                // Drops the result if the call was cancelled or the hosting activity is finishing,
                // so no dialog is built over a screen that is closing.
                if (call.isCanceled() || (context instanceof Activity && ((Activity) context).isFinishing())) {
                    return;
                }
                // A non-2xx response, a null body or a false success flag returns silently, with
                // no dialog and no toast.
                if(response.isSuccessful()){
                    final HasSubmittedInfoBean info=response.body();
                    if(info!=null && info.getSuccess()){//提交了
                        // Inflated with no parent, so the dialog's size comes from the window
                        // attributes set below rather than from the layout root.
                        View parent=LayoutInflater.from(context).inflate(R.layout.audit_result_tips_dialog,null);
                        final TextView tvNotModi=parent.findViewById(R.id.tvNotModi);//暂不修改
                        final TextView tvToModi=parent.findViewById(R.id.tvToModi);//前去修改
                        final TextView tvAuditOpi=parent.findViewById(R.id.tvAuditOpi);//审核意见
                        final TextView tvAuditTime=parent.findViewById(R.id.tvAuditTime);//审核时间
                        // With no turn-back message, both the opinion line and the time line are
                        // blank instead of showing an empty label.
                        tvAuditOpi.setText(info.getTurnBackMessage()==null ? "" : "审核意见："+info.getTurnBackMessage().getRemark());
                        tvAuditTime.setText(info.getTurnBackMessage()!=null ? "审核时间："+info.getTurnBackMessage().getCreateTime() : "");
                        final Dialog dialog=new Dialog(context, R.style.dialog_etc);
                        if(dialog.getWindow()!=null){
                            dialog.getWindow().setGravity(Gravity.CENTER);
                        }
                        // The window wraps its content and dims what is behind it by half.
                        WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
                        lp.width=ViewGroup.LayoutParams.WRAP_CONTENT;
                        lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
                        lp.dimAmount=0.5f;
                        dialog.getWindow().setAttributes(lp);
                        // A touch outside the dialog does not close it, so it is closed from its
                        // two buttons.
                        dialog.setCanceledOnTouchOutside(false);
                        tvNotModi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        tvToModi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The dialog is dismissed before the screen is started. The
                                // response bean travels as the "info" extra, which Intent accepts
                                // only as Serializable or Parcelable.
                                Intent temp=new Intent(context, ReSubmitUserInfoActivity.class).putExtra("applyNo", applyNo).putExtra("info", info);
                                context.startActivity(temp);
                            }
                        });
                        // The content is attached before show so the dialog opens with its text
                        // already filled.
                        dialog.setContentView(parent);
                        dialog.show();
                    }
                }
            }
            @Override
            public void onFailure(Call<HasSubmittedInfoBean> call, Throwable t) {
                // Any transport failure shows a short network-error toast; the click can then be
                // retried.
                Toast.makeText(context,R.string.network_anomaly,Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 申请状态view
     *
     * @param holder     视图
     * @param applyState 实体
     */
    private void bindStatusView(@NonNull ApplyStateViewHolder holder, ApplyStateList.ApplyState applyState) {
        // A fresh rounded drawable is made on each bind, so rows never share a background whose
        // color a later bind could change.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setGradientType(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(15.0f);
        // Resets to hidden icon and white text first, so a recycled holder does not keep the
        // previous row's icon or text color. Status "4" overrides the color afterward.
        holder.stateIcon.setVisibility(View.GONE);
        holder.auditStateText.setTextColor(ContextCompat.getColor(context, R.color.white));
        // Each case sets the label or icon and the badge color. A status with no case gets only
        // the resets above and a drawable with no color set.
        switch (applyState.getStatus()) {
            case "0":
                holder.auditStateText.setText("待审核");
                holder.auditStateText.setVisibility(View.VISIBLE);
                holder.stateIcon.setVisibility(View.GONE);
                drawable.setColor(Color.rgb(250, 101, 101));
                break;
            case "1":
                holder.auditStateText.setVisibility(View.VISIBLE);
                holder.stateIcon.setVisibility(View.GONE);
                holder.auditStateText.setText("审核通过");
                drawable.setColor(Color.rgb(238, 128, 49));
                //订单发送状态为"1"时改为显示激活银行卡图标
                if (applyState.getOrderSendStatus() != null && "1".equals(applyState.getOrderSendStatus())) {
                    holder.auditStateText.setVisibility(View.GONE);
                    holder.stateIcon.setImageResource(R.drawable.activate_bank_card);
                    holder.stateIcon.setVisibility(View.VISIBLE);
                }
                break;
            case "2":
                holder.auditStateText.setVisibility(View.VISIBLE);
                holder.stateIcon.setVisibility(View.GONE);
                holder.auditStateText.setText("审核失败");
                drawable.setColor(Color.rgb(250, 101, 101));
                break;
            case "3":
                holder.auditStateText.setVisibility(View.VISIBLE);
                holder.stateIcon.setVisibility(View.GONE);
                holder.auditStateText.setText("退回补件");
                drawable.setColor(Color.rgb(255, 204, 0));
                break;
            case "4":
                holder.auditStateText.setVisibility(View.VISIBLE);
                holder.stateIcon.setVisibility(View.GONE);
                holder.auditStateText.setText("重新确认");
                // Status "4" is the only case that replaces the white text with a colored one, on
                // a light background.
                holder.auditStateText.setTextColor(Color.rgb(69, 133, 244));
                drawable.setColor(Color.rgb(238, 244, 253));
                break;
            case "5":
                // Statuses "5" to "8" and "10" hide the label and show an icon. They still give
                // the hidden label a white drawable, which keeps the line after the switch
                // uniform.
                holder.auditStateText.setVisibility(View.GONE);
                holder.stateIcon.setVisibility(View.VISIBLE);
                drawable.setColor(Color.rgb(255, 255, 255));
                holder.stateIcon.setImageResource(R.drawable.activate_bank_card);
                break;
            case "6":
                holder.auditStateText.setVisibility(View.GONE);
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.stateIcon.setImageResource(R.drawable.send);
                drawable.setColor(Color.rgb(255, 255, 255));
                break;
            case "7":
                holder.auditStateText.setVisibility(View.GONE);
                holder.stateIcon.setVisibility(View.VISIBLE);
                drawable.setColor(Color.rgb(255, 255, 255));
                holder.stateIcon.setImageResource(R.drawable.activation);
                break;
            case "8":
                holder.auditStateText.setVisibility(View.GONE);
                holder.stateIcon.setVisibility(View.VISIBLE);
                drawable.setColor(Color.rgb(255, 255, 255));
                holder.stateIcon.setImageResource(R.drawable.shibai);
                break;
            case "9":
                holder.auditStateText.setVisibility(View.VISIBLE);
                holder.stateIcon.setVisibility(View.GONE);
                holder.auditStateText.setText("退回修改");
                drawable.setColor(Color.rgb(255, 0, 0));
                break;
            case "10":
                holder.auditStateText.setVisibility(View.GONE);
                holder.stateIcon.setVisibility(View.VISIBLE);
                drawable.setColor(Color.rgb(255, 255, 255));
                holder.stateIcon.setImageResource(R.drawable.logout);
                break;
        }
        // The background is set even when the label is hidden, so its state always matches the
        // current item.
        holder.auditStateText.setBackground(drawable);
    }



    /**
     *
     * 绑定审核标签
     * */
    private void bindAuditTag(@NonNull ApplyStateViewHolder holder,String tag){
        // Handles only tags "0" and "2". It uses drawable resources instead of a built drawable
        // and sets both text color and background in each case, so other tags leave the holder as
        // it was.
        switch (tag){
            case "0":
                holder.stateIcon.setVisibility(View.GONE);
                holder.auditStateText.setVisibility(View.VISIBLE);
                holder.auditStateText.setText("审核中");
                holder.auditStateText.setTextColor(ContextCompat.getColor(context,R.color.ee8031));
                holder.auditStateText.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_audit_ing));
                break;
            case "2":
                holder.auditStateText.setVisibility(View.VISIBLE);
                holder.stateIcon.setVisibility(View.GONE);
                holder.auditStateText.setText("申请驳回");
                holder.auditStateText.setTextColor(ContextCompat.getColor(context,R.color.white));
                holder.auditStateText.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_audit_rejected));
                break;
        }
    }

    /***
     *
     * 绑定收费车型
     ****/
    private void bindVehicleType(@NonNull ApplyStateViewHolder holder,String type){
        // A null type is turned into an empty string so the String switch does not throw. Codes
        // 1-4, 11-16 and 21-24 each set a label, and any other code leaves applyTypeText as it was
        // on this holder, which may be a recycled row's value.
        switch (type == null ? "" : type){
            case "1":
                holder.applyTypeText.setText("收费车型:  一型客车");
                break;
            case "2":
                holder.applyTypeText.setText("收费车型:  二型客车");
                break;
            case "3":
                holder.applyTypeText.setText("收费车型:  三型客车");
                break;
            case "4":
                holder.applyTypeText.setText("收费车型:  四型客车");
                break;
            case "11":
                holder.applyTypeText.setText("收费车型:  一型货车");
                break;
            case "12":
                holder.applyTypeText.setText("收费车型:  二型货车");
                break;
            case "13":
                holder.applyTypeText.setText("收费车型:  三型货车");
                break;
            case "14":
                holder.applyTypeText.setText("收费车型:  四型货车");
                break;
            case "15":
                holder.applyTypeText.setText("收费车型:  五型货车");
                break;
            case "16":
                holder.applyTypeText.setText("收费车型:  六型货车");
                break;

            case "21":
                holder.applyTypeText.setText("收费车型:  一型专项作业车");
                break;
            case "22":
                holder.applyTypeText.setText("收费车型:  二型专项作业车");
                break;
            case "23":
                holder.applyTypeText.setText("收费车型:  三型专项作业车");
                break;
            case "24":
                holder.applyTypeText.setText("收费车型:  四型专项作业车");
                break;
        }
    }

}
