// Stand-in for Android-PickerView 3.x (not served by the registry): the 3.x date picker with its Builder, holding the selected date (the start date, or today, kept inside the range).
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {
    private final Builder builder;
    private final Calendar selected = Calendar.getInstance();

    public TimePickerView(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setDate(builder.date);
    }

    public void setDate(Calendar date) {
        selected.setTimeInMillis(date == null ? System.currentTimeMillis() : date.getTimeInMillis());
        if (builder.startDate != null && selected.before(builder.startDate)) selected.setTimeInMillis(builder.startDate.getTimeInMillis());
        if (builder.endDate != null && selected.after(builder.endDate)) selected.setTimeInMillis(builder.endDate.getTimeInMillis());
    }

    /**
     * Reports the date from setDate or the builder, since there are no wheels to change it; the
     * library reads the date its wheels show.
     */
    public void returnData() {
        if (builder.timeSelectListener != null) builder.timeSelectListener.onTimeSelect(selected.getTime(), null);
    }

    @Override
    protected void onSubmit() { returnData(); }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener timeSelectListener;
        /**
         * Type, labels, cyclic, colors, size and decor view are stored but never read here; the
         * library uses them to lay out and style the wheels.
         */
        private boolean[] type = new boolean[]{true, true, true, true, true, true};
        private String[] labels = new String[6];
        private boolean cyclic;
        private int dividerColor = 0xFFd5d5d5;
        private int textColorCenter = 0xFF2a2a2a;
        private int contentSize = 18;
        private Calendar date, startDate, endDate;
        private ViewGroup decorView;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.timeSelectListener = listener;
        }

        public Builder setType(boolean[] type) { this.type = type; return this; }

        public Builder setLabel(String label_year, String label_month, String label_day, String label_hours, String label_mins, String label_seconds) {
            labels = new String[]{label_year, label_month, label_day, label_hours, label_mins, label_seconds};
            return this;
        }

        public Builder isCyclic(boolean cyclic) { this.cyclic = cyclic; return this; }

        public Builder setDividerColor(int dividerColor) { this.dividerColor = dividerColor; return this; }

        public Builder setContentSize(int contentSize) { this.contentSize = contentSize; return this; }

        public Builder setTextColorCenter(int textColorCenter) { this.textColorCenter = textColorCenter; return this; }

        public Builder setDate(Calendar date) { this.date = date; return this; }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setDecorView(ViewGroup decorView) { this.decorView = decorView; return this; }

        public TimePickerView build() { return new TimePickerView(this); }
    }
}
