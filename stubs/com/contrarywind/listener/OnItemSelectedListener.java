// Stand-in for Android-PickerView (not served by the registry): receives the item a wheel settles on.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
