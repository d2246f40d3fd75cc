package app.ui.infopage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.bean.InfoPageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only info page: section titles (TYPE_TITLE) and title/value rows.
 */
public class InfoPageAdapter extends RecyclerView.Adapter<InfoPageAdapter.Holder> {

    private List<InfoPageBean> items = new ArrayList<>();

    public void setItems(List<InfoPageBean> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == InfoPageBean.TYPE_TITLE ? R.layout.it_info_page_title : R.layout.it_info_page_row;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        InfoPageBean item = items.get(position);
        holder.title.setText(item.getTitle());
        if (holder.value != null) holder.value.setText(item.getInputText());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title, value;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_info_page_title);
            value = view.findViewById(R.id.tv_info_page_value);
        }
    }
}
