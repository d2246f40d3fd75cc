/*
 * Ranks cars by their position in the list it is given. It shows a medal image for the first three
 * rows and a number from the fourth row on, alongside the plate text and the formatted total
 * mileage. setMileages swaps in a whole new list and redraws everything. A row tap reaches the
 * OnCarSelectListener from the constructor only when the car has a non-zero mileage.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sc.clgg.R;
import com.sc.clgg.bean.MileageData;

import app.util.NumberFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 里程统计
 */
public class MileageAdapter extends RecyclerView.Adapter<MileageAdapter.MileageViewHolder> {

    private List<MileageData.CarMileages> mileages = new ArrayList<>();
    private OnCarSelectListener listener;

    public MileageAdapter(OnCarSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return mileages == null ? 0 : mileages.size();
    }
    /**
     * Keeps the given list by reference. A null list shows zero rows.
     */
    public void setMileages(List<MileageData.CarMileages> mileages){
        this.mileages = mileages;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MileageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MileageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mileage_statistical, parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull MileageViewHolder holder, int position) {
        MileageData.CarMileages mileage = mileages.get(holder.getAdapterPosition());

        // Both rank views are set in every branch because holders are recycled, so a former medal
        // row can later show a number. Position 3 displays "4".
        if (holder.getAdapterPosition() == 0){
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.rankText.setVisibility(View.INVISIBLE);
            holder.rankImage.setImageResource(R.drawable.mileage_pic_first);
        }else if (holder.getAdapterPosition() == 1){
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.rankText.setVisibility(View.INVISIBLE);
            holder.rankImage.setImageResource(R.drawable.mileage_pic_second);
        }else if (holder.getAdapterPosition() == 2){
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.rankText.setVisibility(View.INVISIBLE);
            holder.rankImage.setImageResource(R.drawable.mileage_pic_third);
        }else {
            holder.rankImage.setVisibility(View.INVISIBLE);
            holder.rankText.setVisibility(View.VISIBLE);
            holder.rankText.setText(String.valueOf(holder.getAdapterPosition() + 1));
        }
        holder.carNoText.setText(mileage.getVinNo() == null ? "" : mileage.getVinNo());
        // A null mileage leaves the text empty; otherwise the value goes through
        // NumberFormatUtils.formatMoney and gets a km suffix.
        holder.mileageText.setText(mileage.getAllMileage() == null ? "" : NumberFormatUtils.formatMoney(mileage.getAllMileage()) + "km");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mileage string is parsed with Double.parseDouble, so a non-numeric value
                // throws when tapped. Zero-mileage cars are not selectable.
                if (listener != null && mileage.getAllMileage() != null && Double.parseDouble(mileage.getAllMileage()) != 0){
                    listener.onCarSelected(mileage.getVinNo(),mileage.getVin());
                }
            }
        });

    }

    public class MileageViewHolder extends RecyclerView.ViewHolder{

        private ImageView rankImage;
        private TextView rankText, carNoText, mileageText;

        public MileageViewHolder(View itemView) {
            super(itemView);
            rankImage = itemView.findViewById(R.id.iv_rank);
            rankText = itemView.findViewById(R.id.tv_rank);
            carNoText = itemView.findViewById(R.id.tv_carno);
            mileageText = itemView.findViewById(R.id.tv_mileage);
        }
    }

    /**
     * Receives the plate number and the VIN of the tapped car.
     */
    public interface OnCarSelectListener {
        /**
         * 车牌号点击回调
         */
        void onCarSelected(String vinNo, String vin);
    }

}
