/*
 * Lists record types as icon-and-name rows, drawing each icon as pressed or normal according to
 * the record's checked flag. A tap switches that row's icon to pressed and reports the type id as
 * a string, the name and the position to the RecordSelectListener. setRecords swaps in a new list
 * and redraws every row.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sc.clgg.R;
import com.sc.clgg.bean.Record;

import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordViewHolder> {

    private List<Record> records;
    private RecordSelectListener listener;

    /**
     * Held by reference; a null list yields zero rows.
     */
    public RecordAdapter(List<Record> records) {
        this.records = records;
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecordViewHolder holder, int p) {
        final Record record = records.get(holder.getAdapterPosition());
        holder.nameView.setText(record.getName());
        // Both branches set the image because holders are recycled and would otherwise keep the
        // previous row's icon.
        if (record.isChecked()) {
            holder.iconView.setImageResource(record.getPressImg());
        } else {
            holder.iconView.setImageResource(record.getNomalImg());
        }
        holder.itemView.setOnClickListener(v -> {
            // The icon changes at once, but the record's checked flag is not changed here, so the
            // next rebind draws it from isChecked again. Any other row keeps its pressed icon
            // until it is rebound.
            holder.iconView.setImageResource(record.getPressImg());
            if (listener != null) {
                listener.onRecordSelected(record.getTypeId() + "", record.getName(), holder.getAdapterPosition());
            }
        });
    }

    public void setRecords(List<Record> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    public void setListener(RecordSelectListener listener) {
        this.listener = listener;
    }

    public interface RecordSelectListener {
        void onRecordSelected(String typeId, String name, int position);
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView iconView;

        public RecordViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.tv_type);
            this.iconView = view.findViewById(R.id.iv_type);
        }
    }
}
