/*
 * Lists message rows in a RecyclerView, showing each row's time, bold title and article text, and
 * opens a web page for the row when its content area is tapped. Rows are added only through
 * appendMessages and removed only through clear. The Context used to start the web page is taken
 * from the parent in onCreateViewHolder, and the name set through setPageName travels with the
 * intent under "name".
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sc.clgg.R;
import com.sc.clgg.activity.WebActivity;
import com.sc.clgg.bean.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.config2.EnvConfig;

public class MessageAdapter3 extends RecyclerView.Adapter<MessageAdapter3.MessageViewHolder> {
    private List<Message.Data.Row> messages = new ArrayList<>();
    private Context context;
    /**
     * Sent as the "name" extra of the web page intent; it is an empty string until setPageName is
     * called.
     */
    private String pageName = "";

    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    public String getPageName() {
        return pageName;
    }

    @Override
    @NonNull
    public MessageAdapter3.MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept so the click listener set in onBindViewHolder has a Context to start the activity
        // from.
        this.context = parent.getContext();
        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_item_message, parent, false));
    }

    public void setPageName(String name) {
        this.pageName = name;
    }

    @Override
    public void onBindViewHolder(MessageAdapter3.MessageViewHolder holder, int position) {
        // Reads the row at the holder's current adapter position rather than the position
        // argument.
        final Message.Data.Row row = this.messages.get(holder.getAdapterPosition());
        holder.timeView.setText(formatTime(row.getCreated()));
        holder.titleView.setText(row.getTitle());
        // Style 1 is Typeface.BOLD, so every title is drawn bold.
        holder.titleView.setTypeface(Typeface.defaultFromStyle(1));
        holder.dividerView.setVisibility(View.INVISIBLE);
        // A null or empty article both end as empty content text, so a recycled holder never keeps
        // an older row's text.
        if (!TextUtils.isEmpty(row.getArticle())) {
            holder.contentView.setText(row.getArticle() == null ? "" : row.getArticle());
        } else {
            holder.contentView.setText("");
        }
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row id is appended to the query, so a row with id 42 opens FRONT_URL
                // followed by "favorite/news?code=1001&id=42".
                MessageAdapter3.this.context.startActivity((new Intent(MessageAdapter3.this.context, WebActivity.class)).putExtra("hideTitle", true).putExtra("name", MessageAdapter3.this.pageName).putExtra("url", EnvConfig.FRONT_URL + "favorite/news?code=1001&id=" + row.getId()));
            }
        });
    }

    public void refreshLastItem(int message) {
        if (this.messages.size() > 0) {
            this.notifyItemChanged(this.messages.size() - 1, message);
        }

    }

    public void appendMessages(List<Message.Data.Row> rows) {
        if (rows != null && rows.size() > 0) {
            // Before inserting, the current last row is notified as changed with payload 1; with 5
            // rows and 3 new ones this notifies position 4, then inserts 3 rows starting at
            // position 5.
            this.notifyItemChanged(this.messages.size() - 1, Integer.valueOf(1));
            int start = this.messages.size();
            this.messages.addAll(rows);
            this.notifyItemRangeInserted(start, rows.size());
        }
    }

    // 今天只显示时间，昨天加“昨天”前缀，其余显示完整日期
    private String formatTime(Long time) {
        // Both instants are reduced to a day string in the default time zone and compared, so a
        // message at 23:50 shows as "23:50" on the same day, as "昨天23:50" if its day equals the
        // day 24 hours before now, and otherwise uses the full yyyy-MM-dd HH:mm pattern.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        long now = System.currentTimeMillis();
        String target = dayFormat.format(time);
        return target.equals(dayFormat.format(now)) ? (new SimpleDateFormat("HH:mm", Locale.getDefault())).format(time) : (target.equals(dayFormat.format(now - 24L * 60 * 60 * 1000)) ? "昨天" + (new SimpleDateFormat("HH:mm", Locale.getDefault())).format(time) : (new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())).format(time));
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView titleView;
        View dividerView;
        TextView contentView;
        ConstraintLayout contentLayout;

        public MessageViewHolder(View view) {
            super(view);
            this.timeView = (TextView) view.findViewById(R.id.tv_time_new);
            this.titleView = (TextView) view.findViewById(R.id.tv_title_new);
            this.contentView = (TextView) view.findViewById(R.id.tv_content_new);
            this.contentLayout = (ConstraintLayout) view.findViewById(R.id.ll_message_content_new);
            this.dividerView = view.findViewById(R.id.v_line_new);
        }
    }
}
