/*
 * Shows ETC message rows whose text may hold one clickable phrase, chosen from the message topic,
 * that opens a matching screen, plus a load-more footer on the last row. appendStations adds pages
 * and decides the footer through the noMoreData flag; refreshFooter and the partial bind change
 * only the footer through an integer payload. The Context taken in onCreateViewHolder is shared
 * with the click spans that start activities, so rows must be created before any link can be
 * tapped.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sc.clgg.R;
import com.sc.clgg.activity.WebActivity;
import com.sc.clgg.activity.etc.ApplyStateActivity;
import com.sc.clgg.activity.etc.CardIntroduceActivity;
import com.sc.clgg.bean.MessageETCNew;
import com.sc.clgg.widget.ShapeTextView;

import app.config2.AppConstants;
import app.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MessageAdapter2 extends RecyclerView.Adapter<MessageAdapter2.MessageViewHolder> {

    /**
     * Captured from the parent in onCreateViewHolder and read by the link click handler through
     * getContext.
     */
    private Context context;
    private String selectedTopic = "";
    /**
     * Starts empty and grows only through appendStations; clear empties it.
     */
    private List<MessageETCNew.Station> stations = new ArrayList<>();
    /**
     * True once the caller reports the last page, which stops the full bind from showing the
     * load-more footer on the last row.
     */
    private boolean noMoreData;
    private View.OnClickListener loadMoreListener;

    public void setSelectedTopic(String topic){
        selectedTopic = topic;
    }

    /**
     * Triggers a full redraw because every row, including the footer row, goes away at once.
     */
    public void clear(){
        stations.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stations == null ? 0 : stations.size();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Saved here so the clickable spans in bindStation have a Context for startActivity.
        context = parent.getContext();
        return new MessageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_etc_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // An empty payload list means a full bind. Otherwise the first payload is treated as an
        // int footer command: 1 hides the footer, and any other value shows the "load more" text.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, holder.getAdapterPosition());
        } else {
            Logger.error("局部刷新");
            if ((int) payloads.get(0) == 1) {
                holder.tvLoadMore.setVisibility(View.GONE);
            } else {
                holder.tvLoadMore.setVisibility(View.VISIBLE);
                holder.tvLoadMore.setText(R.string.load_more);
            }
        }
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // The footer is part of the item layout and is shown only on the row that is currently
        // last. Other rows hide it explicitly because recycled holders may still show it from a
        // previous bind.
        if (holder.getAdapterPosition() == (stations.size() - 1)) {
            if (!noMoreData) {
                holder.tvLoadMore.setVisibility(View.VISIBLE);
                holder.tvLoadMore.setText(R.string.load_more);
                if (loadMoreListener != null) {
                    holder.tvLoadMore.setOnClickListener(loadMoreListener);
                }
            }
        } else {
            holder.tvLoadMore.setVisibility(View.GONE);
        }
        // Passes the adapter position, but bindStation looks the position up again from the
        // holder.
        bindStation(holder, holder.getAdapterPosition());
    }

    private void bindStation(MessageViewHolder holder, int position) {
        MessageETCNew.Station station = stations.get(holder.getAdapterPosition());
        SpannableStringBuilder sp = new SpannableStringBuilder();
        String content = station.getContent();
        if(TextUtils.isEmpty(content))content = "";
        // topicToAction turns the topic into a phrase. If the content contains that phrase, its
        // first occurrence becomes a blue link. For example, topic "还款成功" gives "点击查看账单", which
        // opens the web page at AppConstants.BASE_URL.
        String action = topicToAction(station.getTopic());
        if (content.contains(action)){
            int startIndex = content.indexOf(action);
            sp.append(content);
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // The destination depends only on the phrase. Web destinations pass a url
                    // extra and hideTitle true to WebActivity.
                    if (action.equals("开卡进度")){
                        getContext(MessageAdapter2.this).startActivity(new Intent(getContext(MessageAdapter2.this), ApplyStateActivity.class));
                    }else if (action.equals("申请ETC卡")){
                        getContext(MessageAdapter2.this).startActivity(new Intent(getContext(MessageAdapter2.this), CardIntroduceActivity.class));
                    }else if (action.equals("我的ETC")){
                        getContext(MessageAdapter2.this).startActivity(new Intent(getContext(MessageAdapter2.this), WebActivity.class)
                                .putExtra("url", AppConstants.USER_ETC_URL)
                                .putExtra("hideTitle", true));
                    }else if (action.equals("点击查看账单")){
                        getContext(MessageAdapter2.this).startActivity(new Intent(getContext(MessageAdapter2.this), WebActivity.class)
                                .putExtra("url", AppConstants.BASE_URL)
                                .putExtra("hideTitle", true));
                    }else if (action.equals("去还款")){
                        getContext(MessageAdapter2.this).startActivity(new Intent(getContext(MessageAdapter2.this), WebActivity.class)
                                .putExtra("url", AppConstants.REPAY_URL)
                                .putExtra("hideTitle", true));
                    }else if (action.equals("点击查看还款记录")) {
                        getContext(MessageAdapter2.this).startActivity(new Intent(getContext(MessageAdapter2.this), WebActivity.class)
                                .putExtra("url", AppConstants.REPAY_LIST_URL)
                                .putExtra("hideTitle", true));
                    }
                }
            };
            // Keeps the span end inside the content before the link and colour spans are attached
            // to the same range.
            if (content.length() >= startIndex + action.length()){
                sp.setSpan(span, startIndex, startIndex + action.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#00a0e9")), startIndex, startIndex + action.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

        }
        // The movement method is required for ClickableSpan taps to reach onClick inside a
        // TextView.
        holder.tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
        holder.tvTitle.setText(content.contains(action) ? sp : content);
        holder.tvType.setText(station.getTopic());
        holder.tvDetail.setText(station.getMessageTime());
    }

    /**
     * Returns the Context captured in onCreateViewHolder; it stays null until the first holder is
     * created.
     */
    private Context getContext(MessageAdapter2 messageAdapter2) {
        return messageAdapter2.context;
    }

    /**
     * Maps each known topic name to the link phrase its message is expected to contain, and
     * returns an empty string for all others. The topic must be non-null because equals is called
     * on it.
     */
    public String topicToAction(String topic){
        if (topic.equals("重新确认产品") || topic.equals("退回补件")){
            return "开卡进度";
        }else if (topic.equals("已开卡") || topic.equals("解除黑名单")){
            return "我的ETC";
        }else if (topic.equals("开卡失败")){
            return "申请ETC卡";
        }else if (topic.equals("账单已出账(T+1)") || topic.equals("还款成功") || topic.equals("余额不足提醒") || topic.equals("账单已出账(T+7)")){
            return "点击查看账单";
        }else if (topic.equals("延期还款提醒") || topic.equals("黑名单提醒") || topic.equals("线下还款提醒")){
            return "去还款";
        }else if (topic.equals("线下还款成功") || topic.equals("线下还款失败")){
            return "点击查看还款记录";
        }else {
            return "";
        }
    }

    /**
     * The flag is stored even when the list is empty, but only a non-empty list triggers
     * notifications. Before appending, the old last row gets payload 1 so its footer is hidden,
     * since it is no longer last. For example, with 10 rows and 5 new ones, row 9 is refreshed and
     * rows 10 to 14 are inserted; row 14 then binds with the footer.
     */
    public void appendStations(List<MessageETCNew.Station> list, boolean noMoreData) {
        this.noMoreData = noMoreData;
        if(list != null && list.size() > 0){
            int start = stations.size();
            if (start > 0) {
                notifyItemChanged(start - 1, 1);
            }
            stations.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }
    }

    public void setLoadMoreListener(View.OnClickListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Chooses a format by subtracting only the two day-of-month numbers. A difference of 0 gives
     * HH:mm, 1 gives 昨天 plus HH:mm, and anything else gives the full date. For example, if today
     * is the 15th and the message is from the 14th at 08:30, the result is 昨天08:30.
     */
    private String formatTime(Long milliseconds) {
        String currentDay = new SimpleDateFormat("dd", Locale.getDefault()).format(System.currentTimeMillis());
        String messageDay = new SimpleDateFormat("dd", Locale.getDefault()).format(milliseconds);
        if (Integer.parseInt(currentDay) - Integer.parseInt(messageDay) == 0) {
            //当天消息展示时分
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(milliseconds);
        } else if (Integer.parseInt(currentDay) - Integer.parseInt(messageDay) == 1) {
            //昨天消息展示*昨天 时分
            return "昨天" + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(milliseconds);
        } else {
            //更久的消息展示年月日
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(milliseconds);
        }
    }



    // 消息类型设置
    private void setTopicStyle(TextView textView, String type) {
        // Maps a type code string to a label and a background colour; any code not listed falls
        // through to the default label and colour.
        switch (type) {
            case "2":
                textView.setText("平台动态");
                textView.setBackgroundColor(Color.parseColor("#767994"));
                break;
            case "3":
                textView.setText("行业新闻");
                textView.setBackgroundColor(Color.parseColor("#ffce6c"));
                break;
            case "4":
                textView.setText("保养技巧");
                textView.setBackgroundColor(Color.parseColor("#4ed7fa"));
                break;
            case "5":
                textView.setText("行业知识");
                textView.setBackgroundColor(Color.parseColor("#34cb9f"));
                break;
            case "6":
                textView.setText("行业政策");
                textView.setBackgroundColor(Color.parseColor("#8d54c6"));
                break;
            case "7":
                textView.setText("远山新闻");
                textView.setBackgroundColor(Color.parseColor("#26c410"));
                break;
            case "13":
                textView.setText("新品发布");
                textView.setBackgroundColor(Color.parseColor("#327ef1"));
                break;
            case "12":
                textView.setText("版本发布");
                textView.setBackgroundColor(Color.parseColor("#8d54c6"));
                break;
            case "14":
                textView.setText("推广活动");
                textView.setBackgroundColor(Color.parseColor("#767994"));
                break;
            default:
                textView.setText("云帆新闻");
                textView.setBackgroundColor(Color.parseColor("#26c410"));
        }
    }

    public String getSelectedTopic() {
        return selectedTopic;
    }

    /**
     * Looks up each child view once per inflated row so that binds reuse the references.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvContent;
        private ShapeTextView tvType;
        private TextView tvDetail;
        private TextView tvLoadMore;
        TextView tvExtra;
        View divider;

        MessageViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.v_divider);
            tvExtra = itemView.findViewById(R.id.tv_extra);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvType = itemView.findViewById(R.id.tv_type);
            tvDetail = itemView.findViewById(R.id.tv_detail);
            tvLoadMore = itemView.findViewById(R.id.tv_loadmore);
        }
    }

    /**
     * Sends an int payload to the current last row so that only its footer changes.
     * refreshFooter(1) hides it, and other values show "load more". Nothing happens while the list
     * is empty.
     */
    public void refreshFooter(int type) {
        if (stations.size() > 0) {
            notifyItemChanged(stations.size() - 1, type);
        }
    }
}
