/*
 * Shows a list of area strings in a RecyclerView, one text row per string, and hands the tapped
 * string to the MessageCallback set through setOnAreaClickListener. The list given to the
 * constructor is kept by reference, so callers that change it must notify the adapter themselves.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sc.clgg.R;

import app.callback2.MessageCallback;

import java.util.List;

public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.AreaViewHolder> {

    private final List<String> areas;
    private MessageCallback itemClickListener;

    public AreaAdapter(List<String> areas) {
        this.areas = areas;
    }

    @NonNull
    @Override
    public AreaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AreaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AreaViewHolder holder, int position) {
        holder.tvArea.setText(areas.get(holder.getAdapterPosition()));
        // The click handler reads the position when the tap happens, not when the row was bound,
        // so it reports the string the row shows now; with no listener set, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onMessage(areas.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the adapter can be attached before data exists.
        return areas == null ? 0 : areas.size();
    }

    public class AreaViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvArea;

        AreaViewHolder(View itemView) {
            super(itemView);
            tvArea = itemView.findViewById(R.id.tv_area);
        }
    }

    public void setOnAreaClickListener(MessageCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
