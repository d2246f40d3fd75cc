/*
 * Keeps a growing list of traffic-detail records for a RecyclerView and inflates one row layout
 * for each item. Callers add pages through appendRecords, which appends and reports only the
 * inserted range, or empty the list with clear, which forces a full refresh.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sc.clgg.R;
import com.sc.clgg.bean.TrafficDetail;

import java.util.ArrayList;
import java.util.List;

public class DepositRecordAdapter extends RecyclerView.Adapter<DepositRecordAdapter.DepositRecordViewHolder> {

    /**
     * Backing list read by getItemCount and both mutators; changing it directly skips the change
     * notifications those methods send.
     */
    public List<TrafficDetail> records = new ArrayList<>();

    public Context context;

    public void appendRecords(List<TrafficDetail> records) {
        // Null or empty input is ignored. Otherwise, with 8 records held and 4 appended, the
        // insert is reported at 12 - 4 = 8 for 4 items, computed after addAll.
        if (null != records && records.size() > 0) {
            this.records.addAll(records);
            notifyItemRangeInserted(this.records.size() - records.size(), records.size());
        }
    }

    public void clear() {
        records.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return null == records ? 0 : records.size();
    }

    @NonNull
    @Override
    public DepositRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Taken from the parent so the adapter has a Context; it is overwritten each time a new
        // row is created.
        context = parent.getContext();
        return new DepositRecordViewHolder(LayoutInflater.from(context).inflate(R.layout.item_circle_deposit_record, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DepositRecordViewHolder holder, int position) {

    }

    /**
     * Looks up the three text views once per inflated row so binding need not search the layout
     * again.
     */
    public class DepositRecordViewHolder extends RecyclerView.ViewHolder {
        public TextView tvConsumeTime;
        public TextView tvConsumeAmount;
        public TextView tvConsumeExtra;

        public DepositRecordViewHolder(@NonNull View itemView) {
            super(itemView);
            tvConsumeTime = itemView.findViewById(R.id.tv_consume_time);
            tvConsumeAmount = itemView.findViewById(R.id.tv_consume_amount);
            tvConsumeExtra = itemView.findViewById(R.id.tv_consume_extra);
        }
    }

}
