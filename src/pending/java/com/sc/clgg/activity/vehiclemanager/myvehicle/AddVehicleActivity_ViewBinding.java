/*
 * Binds AddVehicleActivity's two input fields and its add button from the view tree. A click on
 * the button calls target.add() through a debouncing listener. unbind clears the fields and
 * detaches that listener, and may run only once.
 */
package com.sc.clgg.activity.vehiclemanager.myvehicle;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sc.clgg.R;

public class AddVehicleActivity_ViewBinding implements Unbinder {
    private AddVehicleActivity target;

    /**
     * Kept so that unbind can remove the click listener from this view.
     */
    private View tvAddView;

    @UiThread
    public AddVehicleActivity_ViewBinding(AddVehicleActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddVehicleActivity_ViewBinding(final AddVehicleActivity target, View source) {
        this.target = target;

        View view;
        target.et_car_no = Utils.findRequiredViewAsType(source, R.id.et_car_no, "field 'et_car_no'", EditText.class);
        target.et_car_vin = Utils.findRequiredViewAsType(source, R.id.et_car_vin, "field 'et_car_vin'", EditText.class);
        // The view is looked up once and then cast, because it serves both as the tv_add field and
        // as the click source.
        view = Utils.findRequiredView(source, R.id.tv_add, "field 'tv_add' and method 'add'");
        target.tv_add = Utils.castView(view, R.id.tv_add, "field 'tv_add'", TextView.class);
        tvAddView = view;
        // ButterKnife's debouncing listener drops repeat clicks that arrive before the first one
        // has been handled, so add() is not called twice by a quick double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.add();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AddVehicleActivity target = this.target;
        // Throws on a second unbind, because target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.et_car_no = null;
        target.et_car_vin = null;
        target.tv_add = null;

        // Removing the listener drops its reference to the activity, so the view no longer calls
        // add() after unbind.
        tvAddView.setOnClickListener(null);
        tvAddView = null;
    }
}
