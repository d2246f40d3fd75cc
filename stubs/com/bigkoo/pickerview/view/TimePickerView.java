// Stand-in for Android-PickerView (not served by the registry): a date picker holding the selected date (the start date, or today, kept inside the range).
package com.bigkoo.pickerview.view;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private final PickerOptions mPickerOptions;
    private final Calendar mSelected = Calendar.getInstance();

    public TimePickerView(PickerOptions pickerOptions) {
        super(pickerOptions.context);
        mPickerOptions = pickerOptions;
        setDate(pickerOptions.date);
    }

    /** Selects a date; dates outside the range set on the builder are moved to its nearest end. */
    public void setDate(Calendar date) {
        mSelected.setTimeInMillis(date == null ? System.currentTimeMillis() : date.getTimeInMillis());
        if (mPickerOptions.startDate != null && mSelected.before(mPickerOptions.startDate)) mSelected.setTimeInMillis(mPickerOptions.startDate.getTimeInMillis());
        if (mPickerOptions.endDate != null && mSelected.after(mPickerOptions.endDate)) mSelected.setTimeInMillis(mPickerOptions.endDate.getTimeInMillis());
    }

    /**
     * Reports the date from setDate, since there are no wheels to change it; the library reads the
     * date its wheels show.
     */
    public void returnData() {
        if (mPickerOptions.timeSelectListener != null) mPickerOptions.timeSelectListener.onTimeSelect(mSelected.getTime(), null);
    }

    @Override
    protected void onSubmit() { returnData(); }
}
