/*
 * Drives a paged RecyclerView of ETC messages in which each row shows the message text, its topic
 * and its time, and the last row can carry a load-more footer. Pages arrive through
 * appendStations, which also records whether more pages exist and refreshes the previous last row
 * with a payload that hides its footer. The topic picks an action phrase through
 * getActionForTopic, and bindMessage turns that phrase inside the text into a colored tappable
 * link that opens a screen chosen by the phrase. updateLoadMore sends a state payload to the last
 * row, and the payload overload of onBindViewHolder handles it.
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

import androidx.recyclerview.widget.RecyclerView;

import com.sc.clgg.R;
import com.sc.clgg.activity.WebActivity;
import com.sc.clgg.activity.etc.ApplyStateActivity;
import com.sc.clgg.activity.etc.CardIntroduceActivity;
import com.sc.clgg.bean.MessageETC;
import com.sc.clgg.widget.ShapeTextView;

import app.config2.AppConstants;
import app.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MessageAdapter4 extends RecyclerView.Adapter<MessageAdapter4.MessageViewHolder> {

    /**
     * Backing list of rows; its last index is the only place the load-more footer can appear.
     */
    public List<MessageETC.Station> stations = new ArrayList<>();
    /**
     * Attached to the footer when the last row is fully bound on a page that is not the final one.
     */
    public View.OnClickListener loadMoreListener;
    public String currentFilter = "";
    /**
     * Set in onCreateViewHolder, so it is filled before any row is bound; the link handlers read
     * it when tapped.
     */
    public Context context;
    /**
     * Holds the flag from the latest appendStations call; a full bind of the last row hides the
     * footer when it is true.
     */
    public boolean isLastPage;

    public void setCurrentFilter(String filter) {
        this.currentFilter = filter;
    }

    public void clear() {
        stations.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stations == null ? 0 : stations.size();
    }

    private void bindMessage(MessageViewHolder holder, int position) {
        // Reads by adapter position rather than by the passed index.
        MessageETC.Station item = stations.get(holder.getAdapterPosition());

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Null or empty content becomes "", so the contains and indexOf calls below never see
        // null.
        String txt = TextUtils.isEmpty(item.getContent()) ? "" : item.getContent();
        // An unknown topic yields "". Every string contains "", so txt is still copied into ssb,
        // but the length guard below leaves it without spans.
        final String action = getActionForTopic(item.getTopic());
        if (txt.contains(action)) {
            // Only the first occurrence becomes a link. For the text "请查看开卡进度" and the action
            // "开卡进度", start is 3 and the span covers offsets 3 to 7.
            final int start = txt.indexOf(action);
            ssb.append(txt);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Dispatches on the captured phrase. Two branches open app screens; the other
                    // four open WebActivity with a URL constant under "url" and "hideTitle" set to
                    // true.
                    if (action.equals("开卡进度")) {
                        getContext(MessageAdapter4.this).startActivity(new Intent(getContext(MessageAdapter4.this), ApplyStateActivity.class));
                    } else if (action.equals("申请ETC卡")) {
                        getContext(MessageAdapter4.this).startActivity(new Intent(getContext(MessageAdapter4.this), CardIntroduceActivity.class));
                    } else if (action.equals("我的ETC")) {   //进入网页 链接
                        getContext(MessageAdapter4.this).startActivity(new Intent(getContext(MessageAdapter4.this), WebActivity.class).putExtra("url", AppConstants.USER_ETC_URL).putExtra("hideTitle", true));
                    } else if (action.equals("点击查看账单")) {
                        getContext(MessageAdapter4.this).startActivity(new Intent(getContext(MessageAdapter4.this), WebActivity.class).putExtra("url", AppConstants.BASE_URL).putExtra("hideTitle", true));
                    } else if (action.equals("去还款")) {  // 进入网页 链接
                        getContext(MessageAdapter4.this).startActivity(new Intent(getContext(MessageAdapter4.this), WebActivity.class).putExtra("url", AppConstants.REPAY_URL).putExtra("hideTitle", true));
                    } else if (action.equals("点击查看还款记录")) {  //进入网页 链接
                        getContext(MessageAdapter4.this).startActivity(new Intent(getContext(MessageAdapter4.this), WebActivity.class).putExtra("url", AppConstants.REPAY_LIST_URL).putExtra("hideTitle", true));
                    }
                }
            };
            if (action.length() > 0 && txt.length() >= start + action.length()) {
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the link and its color from spreading onto text
                // inserted at either edge of the phrase.
                ssb.setSpan(clickableSpan, start, start + action.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#00a0e9")), start, start + action.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        holder.getTitleView(holder).setMovementMethod(LinkMovementMethod.getInstance());
        // Uses the spanned builder whenever the phrase was found, which includes the empty-phrase
        // case, and the plain string otherwise.
        holder.getTitleView(holder).setText(txt.contains(action) ? ssb : txt);
        // Shows the raw topic string as the type tag.
        holder.tvType.setText(item.getTopic());
        holder.getTimeView(holder).setText(item.getMessageTime());
    }

    public String getCurrentFilter() {
        return currentFilter;
    }

    /**
     * Static accessor called by the anonymous span, which reads the context when tapped rather
     * than when bound.
     */
    public static Context getContext(MessageAdapter4 adapter) {
        return adapter.context;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stores the parent's context for the link handlers.
        context = parent.getContext();
        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_etc_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position, List<Object> payloads) {
        // The base implementation forwards to the two-argument onBindViewHolder.
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, holder.getAdapterPosition());
        } else {
            Logger.error("局部刷新");
            // Reads and casts only the first payload, so a payload that is not an Integer fails
            // this cast. Payload 1 comes from appendStations and hides the footer; any other
            // value, such as a state passed to updateLoadMore, shows the footer with the load-more
            // text.
            int temp = (int) payloads.get(0);
            if (temp == 1) {
                holder.getLoadMoreView(holder).setVisibility(View.GONE);
            } else {
                holder.getLoadMoreView(holder).setVisibility(View.VISIBLE);
                holder.getLoadMoreView(holder).setText(R.string.load_more);
            }
        }
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // The footer belongs only to the last row. Every other row hides it explicitly because
        // recycled holders may still show it from an earlier binding.
        if (holder.getAdapterPosition() == stations.size() - 1) {
            if (!isLastPage) {
                holder.getLoadMoreView(holder).setVisibility(View.VISIBLE);
                holder.getLoadMoreView(holder).setText(R.string.load_more);
                // A null listener leaves the view's current click listener in place.
                if (null != loadMoreListener) {
                    holder.getLoadMoreView(holder).setOnClickListener(loadMoreListener);
                }
            } else {
                holder.getLoadMoreView(holder).setVisibility(View.GONE);
            }
        } else {
            holder.getLoadMoreView(holder).setVisibility(View.GONE);
        }

        bindMessage(holder, holder.getAdapterPosition());

    }

    /**
     * 改变加载更多的状态
     */
    public void updateLoadMore(int state) {
        // Skipped on an empty list, since there is no last row to receive the state payload.
        if (stations.size() > 0) {
            notifyItemChanged(stations.size() - 1, state);
        }
    }

    /**
     * Maps a topic to the phrase that bindMessage makes tappable, with several topics sharing one
     * phrase. Any topic not listed gets "", and a null topic throws because equals is called on
     * it.
     */
    public String getActionForTopic(String topic) {
        if (topic.equals("重新确认产品") || topic.equals("退回补件")) {
            return "开卡进度";
        } else if (topic.equals("已开卡") || topic.equals("解除黑名单")) {
            return "我的ETC";
        } else if (topic.equals("开卡失败")) {
            return "申请ETC卡";
        } else if (topic.equals("账单已出账(T+1)") || topic.equals("还款成功") || topic.equals("余额不足提醒") || topic.equals("账单已出账(T+7)")) {
            return "点击查看账单";
        } else if (topic.equals("延期还款提醒") || topic.equals("黑名单提醒") || topic.equals("线下还款提醒")) {
            return "去还款";
        } else if (topic.equals("线下还款成功") || topic.equals("线下还款失败")) {
            return "点击查看还款记录";
        } else {
            return "";
        }
    }

    public void appendStations(List<MessageETC.Station> stations, boolean isLastPage) {
        // Stored even when the page is empty. No notification is sent in that case, so the flag
        // takes effect at the next full bind of the last row.
        this.isLastPage = isLastPage;
        if (stations != null && stations.size() > 0) {
            // Sent before addAll so it reaches the row that was last until now, with payload 1 to
            // hide that row's footer.
            notifyItemChanged(this.stations.size() - 1, 1);
            this.stations.addAll(stations);
            // Computed after addAll: with 10 rows held and 5 appended, the insert starts at 15 - 5
            // = 10 and covers 5 rows.
            notifyItemRangeInserted(this.stations.size() - stations.size(), stations.size());
        }
    }

    public void setLoadMoreListener(View.OnClickListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    private void bindCategoryTag(TextView tvCategoryName, String name) {
        switch (name) {
            case "2":
                tvCategoryName.setText("平台动态");
                tvCategoryName.setBackgroundColor(Color.parseColor("#767994"));
                break;
            case "3":
                tvCategoryName.setText("行业新闻");
                tvCategoryName.setBackgroundColor(Color.parseColor("#ffce6c"));
                break;
            case "4":
                tvCategoryName.setText("保养技巧");
                tvCategoryName.setBackgroundColor(Color.parseColor("#4ed7fa"));
                break;
            case "5":
                tvCategoryName.setText("行业知识");
                tvCategoryName.setBackgroundColor(Color.parseColor("#34cb9f"));
                break;
            case "6":
                tvCategoryName.setText("行业政策");
                tvCategoryName.setBackgroundColor(Color.parseColor("#8d54c6"));
                break;
            case "7":
                tvCategoryName.setText("华通新闻");
                tvCategoryName.setBackgroundColor(Color.parseColor("#26c410"));
                break;
            case "12":
                tvCategoryName.setText("版本发布");
                tvCategoryName.setBackgroundColor(Color.parseColor("#8d54c6"));
                break;
            case "13":
                tvCategoryName.setText("新品发布");
                tvCategoryName.setBackgroundColor(Color.parseColor("#327ef1"));
                break;
            case "14":
                tvCategoryName.setText("推广活动");
                tvCategoryName.setBackgroundColor(Color.parseColor("#767994"));
                break;
            default:
                tvCategoryName.setText("远航新闻");
                tvCategoryName.setBackgroundColor(Color.parseColor("#26c410"));
                break;
        }
    }

    private String formatTime(Long date) {
        String todayDate = new SimpleDateFormat("dd", Locale.getDefault()).format(System.currentTimeMillis());
        String messageTime = new SimpleDateFormat("dd", Locale.getDefault()).format(date);
        if (Integer.parseInt(todayDate) - Integer.parseInt(messageTime) == 0) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        } else if (Integer.parseInt(todayDate) - Integer.parseInt(messageTime) == 1) {
            return "昨天" + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
        }
    }

    /**
     * Holds a row's views, looked up once in the constructor.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;
        public TextView tvContent;
        public TextView tvTime;
        public ShapeTextView tvType;
        public TextView tvSource;
        public TextView tvExtra;
        public TextView tvSubtitle;
        public TextView tvLoadMore;
        public View divider;

        public MessageViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.v_divider);
            tvSource = itemView.findViewById(R.id.tv_source);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvType = itemView.findViewById(R.id.tv_type);
            tvTime = itemView.findViewById(R.id.tv_detail);
            tvLoadMore = itemView.findViewById(R.id.tv_loadmore);
        }

        /**
         * Each getter returns the field of the holder passed in, not of the receiver.
         */
        public TextView getLoadMoreView(MessageViewHolder holder) {
            return holder.tvLoadMore;
        }

        public TextView getTitleView(MessageViewHolder holder) {
            return holder.tvTitle;
        }

        public TextView getTimeView(MessageViewHolder holder) {
            return holder.tvTime;
        }

    }

}
