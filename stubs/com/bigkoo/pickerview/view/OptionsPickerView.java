// Stand-in for Android-PickerView (not served by the registry): a picker over one to three linked option lists, holding the selected positions.
package com.bigkoo.pickerview.view;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final PickerOptions mPickerOptions;
    private List<T> mOptions1Items;
    private List<List<T>> mOptions2Items;
    private List<List<List<T>>> mOptions3Items;
    private int option1, option2, option3;

    public OptionsPickerView(PickerOptions pickerOptions) {
        super(pickerOptions.context);
        mPickerOptions = pickerOptions;
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        mOptions1Items = options1Items;
        mOptions2Items = options2Items;
        mOptions3Items = options3Items;
        setSelectOptions(0, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
    }

    /**
     * Reports the positions last set, which are never checked against the lists; the library
     * reports what its wheels show.
     */
    public void returnData() {
        if (mPickerOptions.optionsSelectListener != null) mPickerOptions.optionsSelectListener.onOptionsSelect(option1, option2, option3, null);
    }

    @Override
    protected void onSubmit() { returnData(); }
}
