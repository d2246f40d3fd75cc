/*
 * Lists plain strings for a popup picker. The entry at selectedPosition is coloured blue and the
 * others dark grey, and the divider under the last row is hidden. A tap stores the tapped position
 * and reports the position and its text to the PopupQueryListener given at construction.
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

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class PopupQueryAdapter extends RecyclerView.Adapter<PopupQueryAdapter.PopupQueryViewHolder> {


    private ArrayList<String> items;
    private Context   context;
    /**
     * -1 matches no row, so nothing is highlighted; the constructor always overwrites this default
     * with its argument.
     */
    private int       selectedPosition = -1;
    PopupQueryListener listener;

    public PopupQueryAdapter(Context context, ArrayList<String> items, int selectedPosition, PopupQueryListener listener) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NotNull
    @Override
    public PopupQueryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PopupQueryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pop_recy, parent, false));
    }

    @Override
    public void onBindViewHolder(PopupQueryViewHolder holder, final int position) {

        holder.textView.setText(items.get(position));
        if (selectedPosition == position) {
            holder.textView.setTextColor(context.getResources().getColor(R.color._4285f4));
        } else {
            holder.textView.setTextColor(context.getResources().getColor(R.color.black_333));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the field changes here and no notify method is called, so the blue
                // highlight moves only once rows are rebound.
                selectedPosition = position;
                if (listener != null) {
                    listener.onItemSelected(position, items.get(position));
                }
            }
        });
        // With three items, only position 2 hides its divider. The else branch restores it because
        // a recycled holder may come from the former last row.
        if (position == items.size() - 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

    }

    public interface PopupQueryListener {
        void onItemSelected(int position, String content);
    }

    public static class PopupQueryViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        private View     lineView;

        public PopupQueryViewHolder(@NonNull View itemView) {
            super(itemView);
            this.textView = itemView.findViewById(R.id.tv_query_item);
            this.lineView = itemView.findViewById(R.id.view_line_item);
        }
    }
}
