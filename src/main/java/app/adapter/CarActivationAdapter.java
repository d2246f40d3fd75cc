/*
 * Shows a list of vehicles (plate, ETC card number, OBU serial) and lets the user pick at most one
 * of them. The chosen index lives in selectedPosition. Each bind draws the selected or unselected
 * icon from it. A row click toggles it, redraws every row and then reports the new index and that
 * row's car to the listener set through setListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sc.clgg.R;
import com.sc.clgg.bean.CarActivationBean;

import java.util.ArrayList;

public class CarActivationAdapter extends RecyclerView.Adapter<CarActivationAdapter.CarViewHolder> {

    private Context context;
    private ArrayList<CarActivationBean.SendCardInfoBean> cars;
    /**
     * Index of the chosen row, or -1 when none is chosen; it is the only selection state, so at
     * most one row shows the selected icon.
     */
    private int selectedPosition = -1;
    private CarSelectListener listener;

    public CarActivationAdapter(Context context, ArrayList<CarActivationBean.SendCardInfoBean> cars) {
        this.context = context;
        this.cars = cars;
    }

    public void setListener(CarSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return cars == null ? 0 : cars.size();
    }

    @NonNull
    @Override
    public CarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CarActivationAdapter.CarViewHolder(LayoutInflater.from(context).inflate(R.layout.item_car_activation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CarViewHolder holder, int position) {
        CarActivationBean.SendCardInfoBean car = cars.get(position);
        holder.plateText.setText("车牌号：" + car.getVehiclePlate());
        holder.etcText.setText("ETC卡号：" + car.getEcardNo());
        holder.obuText.setText("OBU序列号：" + car.getObuNo());

        // Both branches load an icon, so a recycled holder never keeps the icon of the row it
        // showed before.
        if (position == selectedPosition) {
            Glide.with(this.context)
                    .load(R.drawable.selected).into(holder.selectIcon);
        } else {
            Glide.with(this.context)
                    .load(R.drawable.not_selected).into(holder.selectIcon);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the chosen row clears the selection and clicking any other row moves it
                // there: with row 2 selected, a click on 2 gives -1 and a click on 4 gives 4.
                if (position == selectedPosition) {
                    selectedPosition = -1; // 取消选中
                } else {
                    selectedPosition = position; // 选中新的位置
                }
                // Redraws all rows so the previously selected row also loses its icon, not only
                // the clicked row.
                notifyDataSetChanged();
                if (listener != null) {
                    // After a deselect the listener gets -1 together with the clicked car, so
                    // callers must check the index rather than the car.
                    listener.onCarSelected(selectedPosition, car);
                }
            }
        });
    }

    public interface CarSelectListener {
        void onCarSelected(int position, CarActivationBean.SendCardInfoBean car);
    }

    //车辆信息
    public class CarViewHolder extends RecyclerView.ViewHolder {

        private ImageView selectIcon;
        private TextView plateText;
        private TextView etcText;
        private TextView obuText;

        public CarViewHolder(@NonNull View itemView) {
            super(itemView);
            plateText = itemView.findViewById(R.id.tvCarNoActivation);
            etcText = itemView.findViewById(R.id.tvEtcCarNo);
            obuText = itemView.findViewById(R.id.tvObuSerialNo);
            selectIcon = itemView.findViewById(R.id.iv_select_icon);
        }
    }
}
