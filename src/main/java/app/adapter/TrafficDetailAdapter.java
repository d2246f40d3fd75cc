/*
 * Keeps a growing list of TrafficDetail records for a RecyclerView. appendDetails adds a page at
 * the end and announces only the inserted range, while clear empties the list with a full refresh.
 * Each row is inflated from item_traffic_detail, and its text views are looked up once in the
 * holder.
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

public class TrafficDetailAdapter extends RecyclerView.Adapter<TrafficDetailAdapter.TrafficDetailViewHolder> {

    private Context context;
    private List<TrafficDetail> details = new ArrayList<>();

    public void appendDetails(List<TrafficDetail> list) {
        // Null or empty pages are ignored, so no notification goes out for them.
        if (list != null && list.size() > 0) {
            details.addAll(list);
            // The start index is computed after addAll. For example, 20 existing rows plus 10 new
            // ones gives 30 - 10 = 20, so rows 20 to 29 are announced.
            notifyItemRangeInserted(details.size() - list.size(), list.size());
        }
    }

    public void clear() {
        details.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return details == null ? 0 : details.size();
    }

    @NonNull
    @Override
    public TrafficDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent's Context is saved and also used to inflate the row.
        context = parent.getContext();
        return new TrafficDetailViewHolder(LayoutInflater.from(context).inflate(R.layout.item_traffic_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TrafficDetailViewHolder holder, int position) {

    }

    /**
     * Looks up the row's text views once at inflation so that binding can reuse them.
     */
    public class TrafficDetailViewHolder extends RecyclerView.ViewHolder {

        private TextView tvConsumeTime;
        private TextView tvConsumeAmount;
        private TextView tvLocation;
        private TextView tvTrafficInterval;
        private TextView tvEntranceTime;
        private TextView tvExportTime;
        private TextView tvSettlementProvince;

        public TrafficDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            tvConsumeTime = itemView.findViewById(R.id.tv_consume_time);
            tvConsumeAmount = itemView.findViewById(R.id.tv_consume_amount);
            tvLocation = itemView.findViewById(R.id.tv_location);
            tvTrafficInterval = itemView.findViewById(R.id.tv_traffic_interval);
            tvEntranceTime = itemView.findViewById(R.id.tv_entrance_traffic_time);
            tvExportTime = itemView.findViewById(R.id.tv_export_traffic_time);
            tvSettlementProvince = itemView.findViewById(R.id.tv_settlement_province);
        }
    }
}
