/*
 * Starts the older screens in a fixed order: content view, view binding by reflection, back
 * button, title, then the subclass's init. The title bar text comes from onTitleChanged, so any
 * setTitle call, including one made in applyTitle, reaches the toolbar_title view. A lazily built
 * ProgressDialog is shared by showLoading and hideLoading.
 */
package com.sc.clgg.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sc.clgg.R;

/**
 * Base of the old (ButterKnife) screens: sets the layout from getLayoutResId(), binds the views through the screen's
 * generated X_ViewBinding (as ButterKnife.bind does; the butterknife artifact itself is not served), lets applyTitle() set
 * the title into the layout's title bar, then calls init(); one loading dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private ProgressDialog loading;

    protected abstract int getLayoutResId();

    protected abstract void init();

    public void applyTitle() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        try {
            // The binding class needs a public constructor whose parameter type is exactly the
            // subclass's runtime class. Building it is what fills the subclass's bound fields.
            Class.forName(getClass().getName() + "_ViewBinding").getConstructor(getClass()).newInstance(this);
        } catch (ClassNotFoundException e) {
            // a screen without bound fields
        } catch (ReflectiveOperationException e) {
            // Any other reflection failure, such as a missing constructor or one that throws, ends
            // onCreate with an exception instead of leaving fields unbound.
            throw new IllegalStateException(e);
        }
        // The lookup result is not null-checked, so every layout used with this base needs an
        // iv_back view.
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        applyTitle();
        // init runs last, so it can rely on the bound views and the title already being in place.
        init();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        TextView titleView = findViewById(R.id.toolbar_title);
        // In a layout without toolbar_title, the title is simply not shown.
        if (titleView != null) titleView.setText(title);
    }

    public void showLoading() {
        if (loading == null) loading = new ProgressDialog(this);
        // The dialog is not shown while the activity is finishing, and it is not shown a second
        // time while already up.
        if (!isFinishing() && !loading.isShowing()) loading.show();
    }

    public void hideLoading() {
        if (loading != null && loading.isShowing()) loading.dismiss();
    }
}
