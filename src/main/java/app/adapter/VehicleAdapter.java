/*
 * Backs a vehicle picker list. Each row shows a plate number and a colored status label derived
 * from the numeric st field. Tapping a row sends that vehicle's vin and plate to a
 * VehicleSelectListener. The list and listener come from the constructor and can be replaced later
 * with setVehicles and setListener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sc.clgg.R;
import com.sc.clgg.bean.Location;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

// 解决的问题：Pop车辆选择列表展示
public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.VehicleViewHolder> {

    /**
     * Initialised empty, but the constructor overwrites it with the given list. That list may be
     * null, in which case getItemCount reports 0.
     */
    public List<Location.Data> vehicles = new ArrayList<>();
    public VehicleSelectListener listener;

    public VehicleAdapter(List<Location.Data> data, VehicleSelectListener listener) {
        this.vehicles = data;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return vehicles == null ? 0 : vehicles.size();
    }

    /**
     * Replaces the list reference and rebinds every row.
     */
    public void setVehicles(List<Location.Data> appList) {
        this.vehicles = appList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VehicleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_pop_vehicle, parent, false);
        return new VehicleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VehicleViewHolder holder, int position) {
        holder.numberText.setText(vehicles.get(holder.getAdapterPosition()).getCarno());
        // st must be an integer string, since Integer.parseInt throws otherwise. 1 is driving, 2
        // is parked and 3 is offline, each with its own text and color resource. Any other number
        // leaves statusText as it is.
        int status = Integer.parseInt(vehicles.get(holder.getAdapterPosition()).getSt());
        if (status == 2) {
            holder.statusText.setText("停车");
            // Context.getColor(int) needs API level 23 or later.
            holder.statusText.setTextColor(holder.statusText.getContext().getColor(R.color._EFC41C));
        } else if (status == 3) {
            holder.statusText.setText("离线");
            holder.statusText.setTextColor(holder.statusText.getContext().getColor(R.color._C5C5C5));
        } else if (status == 1) {
            holder.statusText.setText("行驶");
            holder.statusText.setTextColor(holder.statusText.getContext().getColor(R.color._6772FF));
        }
        holder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    // 点击条目时回调所选车辆
                    @Override
                    public void onClick(View v) {
                        // The listener and the item position are read at tap time. A listener set
                        // later through setListener, and any moves of the row since binding, are
                        // picked up without a rebind.
                        if (listener != null) {
                            listener.onVehicleSelected(
                                    vehicles.get(holder.getAdapterPosition()).getVinNo(),
                                    vehicles.get(holder.getAdapterPosition()).getCarno());
                        }
                    }
                });
    }

    public class VehicleViewHolder extends RecyclerView.ViewHolder {

        public TextView numberText;
        public TextView statusText;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.tv_pop_vehicle_number);
            statusText = itemView.findViewById(R.id.tv_pop_vehicle_status);
        }
    }

    public void setListener(VehicleSelectListener listener) {
        this.listener = listener;
    }

    public interface VehicleSelectListener {
        /**
         * code receives the plate number from the click handler.
         */
        void onVehicleSelected(String vin, String code);
    }

}
