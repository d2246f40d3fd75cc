/*
 * Shows a list of product-upgrade operation records in a RecyclerView, one row per record with a
 * status label, a status icon and the operation time. Each row's label text, label color and icon
 * are chosen from the record's numeric status when the row is bound.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sc.clgg.R;
import com.sc.clgg.bean.ChangeProHisBean;

import java.util.ArrayList;

public class ChangeProHistoryAdapter extends RecyclerView.Adapter<ChangeProHistoryAdapter.HistoryViewHolder> {
    /**
     * Held by reference from the constructor, not copied; a null list yields zero rows through
     * getItemCount.
     */
    private ArrayList<ChangeProHisBean.UpdateStatusLogPage.RowsBean> logs;
    private Context context;

    public ChangeProHistoryAdapter(Context context, ArrayList<ChangeProHisBean.UpdateStatusLogPage.RowsBean> logs){
        this.context = context;
        this.logs = logs;
    }

    @Override
    public int getItemCount() {
        return logs == null ? 0: logs.size();
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        ChangeProHisBean.UpdateStatusLogPage.RowsBean bean = logs.get(position);
        // Statuses other than 0, 2 and 3 match no case, so the label keeps whatever text and color
        // the recycled holder last had.
        switch (bean.getStatus()){// 操作状态：0失败 2取消（不升级） 3成功
            case 0:
                holder.statusText.setTextColor(context.getResources().getColor(R.color._ff0000));
                holder.statusText.setText("操作失败");
                break;
            case 2:
                holder.statusText.setTextColor(context.getResources().getColor(R.color.text444));
                holder.statusText.setText("产品暂不升级");
                break;
            case 3:
                holder.statusText.setTextColor(context.getResources().getColor(R.color._4285f4));
                holder.statusText.setText("产品升级成功");
                break;
        }
        // The creation time is shown exactly as the record supplies it, after a fixed prefix.
        holder.timeText.setText("操作时间："+bean.getCreateTime());
        // The icon rule differs from the switch: 3 gives the success icon, 2 the cancel icon, and
        // every other value, including 0, the fail icon.
        Glide.with(context)
                .load(bean.getStatus() == 3?R.drawable.update_success:(bean.getStatus() == 2?R.drawable.update_cancel:R.drawable.update_fail))
                .into(holder.statusIcon);
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_change_pro_history,parent,false));
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView statusIcon;
        TextView statusText;
        TextView timeText;

        public HistoryViewHolder(View view) {
            super(view);
            this.statusIcon = view.findViewById(R.id.iv_status);
            this.statusText = view.findViewById(R.id.tv_status);
            this.timeText = view.findViewById(R.id.tv_operation_time);
        }
    }
}
