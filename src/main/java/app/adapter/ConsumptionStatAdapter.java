/*
 * Lists per-vehicle oil statistics: plate number, oil amount and fuel-consumption figure, with
 * both numbers formatted by NumberFormatUtils.formatMoney. setOils stores the caller's list, and
 * sortByOil and sortByFuelConsumption reorder it in place before refreshing every row. Clicking a
 * row reports the vehicle's vin and plate to the StatClickListener given at construction, but only
 * when that row has a positive fuel-consumption value.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sc.clgg.R;
import com.sc.clgg.bean.ConsumptionData;

import app.util.NumberFormatUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConsumptionStatAdapter extends RecyclerView.Adapter<ConsumptionStatAdapter.StatViewHolder> {
    /**
     * Empty by default. setOils can replace it with null, which getItemCount handles, but the sort
     * methods need a non-null list.
     */
    public List<ConsumptionData.Oil> oils = new ArrayList<>();
    /**
     * May be null, in which case a click that passes the checks does nothing.
     */
    public StatClickListener listener;

    public ConsumptionStatAdapter(StatClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the reference without copying, so sorting also reorders the caller's list.
     */
    public void setOils(List<ConsumptionData.Oil> o) {
        oils = o;
        notifyDataSetChanged();
    }

    /**
     * true means ascending. Double.compare gives an exact order, for example 30.5 before 31.0, and
     * Collections.sort keeps equal items in their current order.
     */
    public void sortByOil(boolean b) {
        if (b) {
            Collections.sort(oils, oilAscComparator);
        } else {
            Collections.sort(oils, oilDescComparator);
        }
        notifyDataSetChanged();
    }

    /**
     * Parses getFuelConsumptionOil on every comparison, so every item needs a numeric string. A
     * null or empty value makes Float.parseFloat throw, and the sort stops.
     */
    public void sortByFuelConsumption(boolean b) {
        if (b) {
            Collections.sort(oils, fuelAscComparator);
        } else {
            Collections.sort(oils, fuelDescComparator);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return oils == null ? 0 : oils.size();
    }

    @NonNull
    @Override
    public StatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_consumption_statistical, parent, false);
        return new StatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StatViewHolder holder, int position) {
        // The click lambda captures this item object, so each click reports the vehicle bound to
        // that row at its last bind.
        ConsumptionData.Oil oil = oils.get(holder.getAdapterPosition());
        holder.carNoText.setText(oil.getCarNo());
        holder.oilText.setText(NumberFormatUtils.formatMoney(oil.getOil()));
        holder.itemView.setOnClickListener(
                view -> {
                    // A null or empty fuel-consumption value ends the click at once.
                    if (TextUtils.isEmpty(oil.getFuelConsumptionOil())) {
                        return;
                    }
                    // Written as !(x > 0.0), so zero, negatives and NaN all stop here. For example
                    // "0" is ignored, while "6.8" goes on to the listener.
                    if (!(Double.parseDouble(oil.getFuelConsumptionOil()) > 0.0)) {
                        return;
                    }
                    if (listener != null) {
                        // Passes the plate number as the interface's code argument.
                        listener.onOilItemClick(oil.getVin(), oil.getCarNo());
                    }
                });
        // A null value shows as an empty cell. Any other string, even an empty one, goes to
        // formatMoney.
        holder.fuelConsumptionText.setText(
                oil.getFuelConsumptionOil() == null
                        ? ""
                        : NumberFormatUtils.formatMoney(oil.getFuelConsumptionOil()));
    }

    public class StatViewHolder extends RecyclerView.ViewHolder {

        public TextView carNoText;
        public TextView oilText;
        public TextView fuelConsumptionText;

        public StatViewHolder(View itemView) {
            super(itemView);
            carNoText = itemView.findViewById(R.id.tv_carno);
            oilText = itemView.findViewById(R.id.tv_oil);
            // The fuel-consumption figure uses the tv_oil_m100 view id.
            fuelConsumptionText = itemView.findViewById(R.id.tv_oil_m100);
        }
    }

    public Comparator<ConsumptionData.Oil> oilAscComparator =
            new Comparator<ConsumptionData.Oil>() {
                @Override
                public int compare(ConsumptionData.Oil o1, ConsumptionData.Oil o2) {
                    return Double.compare(o1.getOil(), o2.getOil());
                }
            };

    public Comparator<ConsumptionData.Oil> oilDescComparator =
            new Comparator<ConsumptionData.Oil>() {
                @Override
                public int compare(ConsumptionData.Oil o1, ConsumptionData.Oil o2) {
                    return Double.compare(o2.getOil(), o1.getOil());
                }
            };

    public Comparator<ConsumptionData.Oil> fuelAscComparator =
            new Comparator<ConsumptionData.Oil>() {
                @Override
                public int compare(ConsumptionData.Oil o1, ConsumptionData.Oil o2) {
                    // Compares exactly after parsing, so "7.25" sorts before "7.26".
                    return Float.compare(
                            Float.parseFloat(o1.getFuelConsumptionOil()),
                            Float.parseFloat(o2.getFuelConsumptionOil()));
                }
            };

    public Comparator<ConsumptionData.Oil> fuelDescComparator =
            new Comparator<ConsumptionData.Oil>() {
                @Override
                public int compare(ConsumptionData.Oil o1, ConsumptionData.Oil o2) {
                    return Float.compare(
                            Float.parseFloat(o2.getFuelConsumptionOil()),
                            Float.parseFloat(o1.getFuelConsumptionOil()));
                }
            };

    /**
     * Receives the vin and the plate number (as code) of a clicked row whose fuel consumption is
     * positive.
     */
    public interface StatClickListener {
        void onOilItemClick(String vin, String code);
    }

}
