// Stand-in for Android-PickerView (not served by the registry): collects the options picker settings and builds the picker.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    private final PickerOptions mPickerOptions = new PickerOptions();

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        mPickerOptions.context = context;
        mPickerOptions.optionsSelectListener = listener;
    }

    /**
     * Title, colors and text size are stored, but the stub view never reads them; the library
     * shows them on the picker.
     */
    public OptionsPickerBuilder setTitleText(String textContentTitle) { mPickerOptions.textContentTitle = textContentTitle; return this; }

    public OptionsPickerBuilder setDividerColor(int dividerColor) { mPickerOptions.dividerColor = dividerColor; return this; }

    public OptionsPickerBuilder setTextColorCenter(int textColorCenter) { mPickerOptions.textColorCenter = textColorCenter; return this; }

    public OptionsPickerBuilder setTextColorOut(int textColorOut) { mPickerOptions.textColorOut = textColorOut; return this; }

    public OptionsPickerBuilder setContentTextSize(int textSizeContent) { mPickerOptions.textSizeContent = textSizeContent; return this; }

    public <T> OptionsPickerView<T> build() { return new OptionsPickerView<>(mPickerOptions); }
}
