/*
 * Shows vehicles as a list of car-number rows and reports a tapped row to a MessageCallback as the
 * row's position in text form. The list is replaced wholesale through setVehicles, and setListener
 * must be called before any row is tapped.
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
import com.sc.clgg.bean.Vehicle;

import app.callback2.MessageCallback;

import java.util.ArrayList;
import java.util.List;

public class VehicleAdapter2 extends RecyclerView.Adapter<VehicleAdapter2.VehicleViewHolder> {
    /**
     * Owned by the adapter; setVehicles copies entries into it rather than keeping the caller's
     * list.
     */
    private List<Vehicle.Bean> vehicles = new ArrayList<>();
    private Context context;
    private MessageCallback listener;

    public VehicleAdapter2(Context context){
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return vehicles == null ? 0: vehicles.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VehicleViewHolder holder, int position) {
        Vehicle.Bean bean = vehicles.get(position);
        holder.carNumberView.setText(bean.getCarNumber());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured when this row was bound, sent as a string, so
                // the third row reports "2".
                listener.onMessage(String.valueOf(position));
            }
        });
    }

    @NonNull
    @Override
    public VehicleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VehicleViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vehicle,parent,false));
    }

    public void setVehicles(List<Vehicle.Bean> vehicles){
        // Clearing and then adding all entries replaces the whole list, and notifyDataSetChanged
        // redraws every row; the argument must be non-null for addAll.
        this.vehicles.clear();
        this.vehicles.addAll(vehicles);
        this.notifyDataSetChanged();
    }

    public void setListener(MessageCallback listener){
        this.listener = listener;
    }

    public class VehicleViewHolder extends RecyclerView.ViewHolder {
        final TextView carNumberView;
        public VehicleViewHolder(View view) {
            super(view);
            this.carNumberView = view.findViewById(R.id.tv_item_vehicle_carno);
        }
    }
}
