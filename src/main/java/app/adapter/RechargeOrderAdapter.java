/*
 * Lists recharge orders in a RecyclerView, showing each order's serial number, card number,
 * amount, times and a coloured state badge. addOrders appends pages of orders and clear empties
 * the list. The context used to resolve colours is taken from the parent in onCreateViewHolder.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.sc.clgg.R;
import com.sc.clgg.bean.RechargeOrderList;

import java.util.ArrayList;
import java.util.List;

public class RechargeOrderAdapter extends RecyclerView.Adapter<RechargeOrderAdapter.RechargeOrderViewHolder> {

    private Context              context;
    /**
     * Owned by the adapter: addOrders copies elements in and clear empties it, so the field itself
     * is never replaced.
     */
    private List<RechargeOrderList.Order> orders = new ArrayList<>();


    public void addOrders(List<RechargeOrderList.Order> orders) {
        if (orders != null && orders.size() > 0) {
            // For example, with 10 orders present and 5 added, rows 10 to 14 are announced as
            // inserted and existing rows are not rebound. Null or empty input changes nothing.
            int start = this.orders.size();
            this.orders.addAll(orders);
            notifyItemRangeInserted(start, orders.size());
        }
    }

    public void clear() {
        this.orders.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.size();
    }

    @NonNull
    @Override
    public RechargeOrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new RechargeOrderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recharge_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RechargeOrderViewHolder holder, int p) {
        // The position is read from the holder rather than from the p argument.
        RechargeOrderList.Order order = orders.get(holder.getAdapterPosition());
        holder.numberView.setText(order.getWasteSn());
        // "0" means waiting to be loaded onto the card (待圈存, orange on a light background), and
        // "1" means completed (已完成, white on green). Any other value, null included, shows
        // reversed (已冲正, white on red).
        if("0".equals(order.isLoad())){
            holder.stateView.setText("待圈存");
            holder.stateView.setBackgroundResource(R.drawable.bg_fff3e5_15);
            holder.stateView.setTextColor(ContextCompat.getColor(context,R.color.ee8031));
        }else if("1".equals(order.isLoad())){
            holder.stateView.setText("已完成");
            holder.stateView.setBackgroundResource(R.drawable.bg_6ccd37_15);
            holder.stateView.setTextColor(ContextCompat.getColor(context,R.color.white));
        }else {
            holder.stateView.setText("已冲正");
            holder.stateView.setBackgroundResource(R.drawable.bg_fa6565_15);
            holder.stateView.setTextColor(ContextCompat.getColor(context,R.color.white));
        }

        holder.cardView.setText(order.getCardNo());
        // payMoney is in hundredths; intValue() drops any fraction before dividing by 100.0f. So
        // 12345 shows "￥123.45" and 5000 shows "￥50.0".
        holder.amountView.setText("￥" + order.getPayMoney().intValue() / 100.0f);

        holder.payTimeView.setText(order.getPayTime());
        // Pay flag "1" shows arrived (已到账) and anything else shows confirming (确认中). Pay type "18"
        // is labelled WeChat Pay, and any other type gets an empty label.
        holder.payIntoView.setText("1".equals(order.getPayFlag())?"已到账":"确认中");
        holder.payWayView.setText("18".equals(order.getPayType())?"微信支付":"");
        holder.writeTimeView.setText(order.getCreateTime());
    }


    public class RechargeOrderViewHolder extends RecyclerView.ViewHolder {

        private TextView numberView;
        private TextView stateView;
        private TextView cardView;
        private TextView amountView;
        private TextView payTimeView;
        private TextView payIntoView;
        private TextView payWayView;
        private TextView writeTimeView;

        public RechargeOrderViewHolder(@NonNull View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.tv_recharge_number);
            stateView = itemView.findViewById(R.id.tv_recharge_state);
            cardView = itemView.findViewById(R.id.tv_card_number);
            amountView = itemView.findViewById(R.id.tv_recharge_amount);
            payTimeView = itemView.findViewById(R.id.tv_pay_time);
            payIntoView = itemView.findViewById(R.id.tv_pay_into);
            payWayView = itemView.findViewById(R.id.tv_pay_way);
            writeTimeView = itemView.findViewById(R.id.tv_write_time);
        }
    }
}
