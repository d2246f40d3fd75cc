/*
 * Filters a spending reply down to one month and shows each matching expense as a ListView row.
 * setData rebuilds the filtered list from the reply, year and month, then notifies; getView reads
 * only from that filtered list. Until setData runs the list is empty, so the ListView shows
 * nothing.
 */
package com.sc.clgg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sc.clgg.R;
import com.sc.clgg.bean.ExpendListBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/** The legacy spending list (SpendingActivity): one row per expense of the month shown. */
public class SpendingAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Never null: setData replaces the whole list each time and never changes it in place.
     */
    private List<ExpendListBean.Item> items = new ArrayList<>();

    public SpendingAdapter(Context context, ExpendListBean bean) {
        this.context = context;
    }

    /** Rows of bean's list that fall in the given month (costDate yyyy-MM-dd). */
    public void setData(ExpendListBean bean, int year, int month) {
        items = new ArrayList<>();
        // The month is zero-padded to two digits and the year is written as is. For month 3 the
        // prefix is the year followed by -03, so a costDate in month 3 matches and one in month 10
        // does not.
        String prefix = String.format("%d-%02d", year, month);
        // A null reply, data or list leaves the filtered list empty instead of failing.
        if (bean != null && bean.getData() != null && bean.getData().getList() != null) {
            for (ExpendListBean.Item item : bean.getData().getList()) {
                // Rows without a costDate are dropped.
                if (item.getCostDate() != null && item.getCostDate().startsWith(prefix)) items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ExpendListBean.Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the ListView passes one, so a row layout is inflated only
        // when none can be reused.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_spending, parent, false);
        // Date and type are shown as received. The price gets exactly two decimals, so 12.5 shows
        // as 12.50, and a null price shows as an empty field.
        ExpendListBean.Item item = items.get(position);
        ((TextView) view.findViewById(R.id.tv_spending_date)).setText(item.getCostDate());
        ((TextView) view.findViewById(R.id.tv_spending_type)).setText(item.getCostType());
        ((TextView) view.findViewById(R.id.tv_spending_price)).setText(item.getPrice() == null ? "" : new DecimalFormat("0.00").format(item.getPrice()));
        return view;
    }
}
