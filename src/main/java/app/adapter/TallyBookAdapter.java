/*
 * Shows a month's TallyBook.Info entries, each with an optional date header. Delete taps are
 * reported to an OnItemDeleteListener with the entry's id and its current position. The adapter
 * holds the caller's list itself, so removing the entry and notifying the adapter are left to the
 * caller.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sc.clgg.R;
import com.sc.clgg.bean.TallyBook;

import java.util.ArrayList;
import java.util.List;

/** The tally book's entries of a month: a date header where an entry's show flag is set, then type, remark, amount, delete. */
public class TallyBookAdapter extends RecyclerView.Adapter<TallyBookAdapter.TallyViewHolder> {
    /**
     * May become null through setData; getItemCount then reports zero.
     */
    private List<TallyBook.Info> infos = new ArrayList<>();
    private OnItemDeleteListener listener;

    /** Keeps the caller's list, so the caller's removeAt and notifyItemRemoved act on what is shown. */
    public void setData(List<TallyBook.Info> infos) {
        this.infos = infos;
        notifyDataSetChanged();
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return infos == null ? 0 : infos.size();
    }

    @NonNull
    @Override
    public TallyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TallyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tally_book, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TallyViewHolder holder, int position) {
        TallyBook.Info info = infos.get(position);
        // Only the show flag controls the header; the date text is set either way.
        holder.dateText.setVisibility(info.getShow() ? View.VISIBLE : View.GONE);
        holder.dateText.setText(info.getCostDate());
        holder.typeText.setText(info.getCostType());
        // A null remark shows empty text, so a recycled row does not keep the previous entry's
        // remark.
        holder.remarkText.setText(info.getRemark() == null ? "" : info.getRemark());
        holder.moneyText.setText(info.getMoney());
        holder.deleteText.setOnClickListener(v -> {
            // The position is read at tap time, so it stays correct after earlier rows were
            // removed with notifyItemRemoved.
            if (listener != null) listener.onItemDelete(info.getId(), holder.getAdapterPosition());
        });
    }

    public interface OnItemDeleteListener {
        void onItemDelete(int id, int position);
    }

    static class TallyViewHolder extends RecyclerView.ViewHolder {
        TextView dateText, typeText, remarkText, moneyText, deleteText;

        TallyViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tv_tally_date);
            typeText = itemView.findViewById(R.id.tv_tally_type);
            remarkText = itemView.findViewById(R.id.tv_tally_remark);
            moneyText = itemView.findViewById(R.id.tv_tally_money);
            deleteText = itemView.findViewById(R.id.tv_tally_delete);
        }
    }
}
