/*
 * Shows one row per day with the day, its oil figure and its per-100 km consumption string
 * (oilM100), and reorders those rows on request. setData takes the caller's list, and the two sort
 * methods reorder that same list in place with one of four comparators. Each of these methods then
 * calls notifyDataSetChanged, so RecyclerView rebinds every row in the new order.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sc.clgg.R;
import com.sc.clgg.bean.ConsumptionDetailData;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// 解决的问题：按日展示油耗及百公里油耗，并且支持排序
public class ConsumptionDetailAdapter extends RecyclerView.Adapter<ConsumptionDetailAdapter.DetailViewHolder> {

    /**
     * Starts empty rather than null, so getItemCount is 0 before setData. setData may still store
     * null here: getItemCount copes with that, but the sort methods need a non-null list.
     */
    public List<ConsumptionDetailData.DayDetails> details = new ArrayList<>();

    /**
     * Keeps the reference without copying it, so a later sort also reorders the caller's own list.
     * The full notify rebinds every row.
     */
    public void setData(List<ConsumptionDetailData.DayDetails> d) {
        details = d;
        notifyDataSetChanged();
    }

    /**
     * true sorts ascending and false sorts descending. Collections.sort is stable, so days that
     * compare equal keep their current order. The comparators scale oil by 100 and truncate the
     * difference to int. For 12.5 vs 10.0 that gives 1250 - 1000 = 250, which is positive, so the
     * first day goes after the second. For 10.004 vs 10.0 it gives about 0.4, which truncates to
     * 0, so those two days count as equal.
     */
    public void sortByOil(boolean b) {
        if (b) {
            Collections.sort(details, oilAscComparator);
        } else {
            Collections.sort(details, oilDescComparator);
        }
        notifyDataSetChanged();
    }

    /**
     * Uses the same direction flag as sortByOil. Each comparison parses both oilM100 strings with
     * Float.parseFloat, so every item must hold a numeric string. Otherwise parseFloat throws
     * NumberFormatException, or NullPointerException for null, and the sort stops.
     */
    public void sortByOilM100(boolean b) {
        if (b) {
            Collections.sort(details, oilM100AscComparator);
        } else {
            Collections.sort(details, oilM100DescComparator);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Null-safe because setData can store null.
        return details == null ? 0 : details.size();
    }

    @NonNull
    @Override
    public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_consumption_detail, parent, false);
        return new DetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailViewHolder holder, int position) {
        // Looks the item up by the holder's current adapter position. Oil is numeric and is turned
        // into text with String.valueOf, while oilM100 is already a String.
        ConsumptionDetailData.DayDetails data = details.get(holder.getAdapterPosition());
        holder.dayText.setText(data.getDay());
        holder.oilText.setText(String.valueOf(data.getOil()));
        holder.oilM100Text.setText(data.getOilM100());
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder {

        public TextView dayText;
        public TextView oilText;
        public TextView oilM100Text;

        public DetailViewHolder(View itemView) {
            super(itemView);
            // The day text goes into the view with id tv_carno.
            dayText = itemView.findViewById(R.id.tv_carno);
            oilText = itemView.findViewById(R.id.tv_oil);
            oilM100Text = itemView.findViewById(R.id.tv_oil_m100);
        }
    }

    public Comparator<ConsumptionDetailData.DayDetails> oilAscComparator =
            new Comparator<ConsumptionDetailData.DayDetails>() {
                @Override
                public int compare(ConsumptionDetailData.DayDetails o1, ConsumptionDetailData.DayDetails o2) {
                    return (int) ((o1.getOil() * 100.0) - (o2.getOil() * 100.0));
                }
            };

    /**
     * Same as oilAscComparator with the operands swapped, which gives descending order.
     */
    public Comparator<ConsumptionDetailData.DayDetails> oilDescComparator =
            new Comparator<ConsumptionDetailData.DayDetails>() {
                @Override
                public int compare(ConsumptionDetailData.DayDetails o1, ConsumptionDetailData.DayDetails o2) {
                    return (int) ((o2.getOil() * 100.0) - (o1.getOil() * 100.0));
                }
            };

    /**
     * Example: "8.5" vs "7.25" gives 850 - 725 = 125 > 0, so the 7.25 day comes first in ascending
     * order.
     */
    public Comparator<ConsumptionDetailData.DayDetails> oilM100AscComparator =
            new Comparator<ConsumptionDetailData.DayDetails>() {
                @Override
                public int compare(ConsumptionDetailData.DayDetails o1, ConsumptionDetailData.DayDetails o2) {
                    return (int)
                            (Float.parseFloat(o1.getOilM100()) * 100
                                    - Float.parseFloat(o2.getOilM100()) * 100);
                }
            };

    public Comparator<ConsumptionDetailData.DayDetails> oilM100DescComparator =
            new Comparator<ConsumptionDetailData.DayDetails>() {
                @Override
                public int compare(ConsumptionDetailData.DayDetails o1, ConsumptionDetailData.DayDetails o2) {
                    return (int)
                            (Float.parseFloat(o2.getOilM100()) * 100
                                    - Float.parseFloat(o1.getOilM100()) * 100);
                }
            };
}
