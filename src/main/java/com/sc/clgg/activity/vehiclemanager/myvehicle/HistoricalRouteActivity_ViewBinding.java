/*
 * Fills the two step-button fields of HistoricalRouteActivity from its view tree, and clears them
 * on unbind. Construction must come before the buttons are used, and unbind may run only once.
 */
package com.sc.clgg.activity.vehiclemanager.myvehicle;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sc.clgg.R;

public class HistoricalRouteActivity_ViewBinding implements Unbinder {
    private HistoricalRouteActivity target;

    @UiThread
    public HistoricalRouteActivity_ViewBinding(HistoricalRouteActivity target) {
        // With no source given, the window's decor view is the root that the ids are searched in.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HistoricalRouteActivity_ViewBinding(HistoricalRouteActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or is not a Button, so a layout
        // without these buttons fails here.
        target.next_week = Utils.findRequiredViewAsType(source, R.id.next_week, "field 'next_week'", Button.class);
        target.last_week = Utils.findRequiredViewAsType(source, R.id.last_week, "field 'last_week'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HistoricalRouteActivity target = this.target;
        // A second unbind throws, because target was set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.next_week = null;
        target.last_week = null;
    }
}
