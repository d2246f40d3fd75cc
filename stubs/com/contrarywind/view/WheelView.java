// Stand-in for Android-PickerView (not served by the registry): a wheel that draws its current item; there is no scroll gesture, so setCurrentItem is the finished scroll and reports the item to the listener.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    private final Paint paintCenterText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean isLoop = true;
    private int selectedItem;

    public WheelView(Context context) { this(context, null); }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintCenterText.setTextAlign(Paint.Align.CENTER);
        paintCenterText.setTextSize(18 * context.getResources().getDisplayMetrics().density);
    }

    public final void setCyclic(boolean cyclic) { isLoop = cyclic; }

    public final void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        selectedItem = 0;
        invalidate();
    }

    public final WheelAdapter getAdapter() { return adapter; }

    public final void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public final void setCurrentItem(int currentItem) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) return;
        selectedItem = isLoop ? Math.floorMod(currentItem, count) : Math.max(0, Math.min(count - 1, currentItem));
        invalidate();
        if (onItemSelectedListener != null) onItemSelectedListener.onItemSelected(selectedItem);
    }

    public final int getCurrentItem() { return selectedItem; }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) return;
        // Only the selected item is drawn; the library also draws the items above and below it and
        // the divider lines.
        Object item = adapter.getItem(selectedItem);
        canvas.drawText(String.valueOf(item), getWidth() / 2f, getHeight() / 2f - (paintCenterText.ascent() + paintCenterText.descent()) / 2, paintCenterText);
    }
}
