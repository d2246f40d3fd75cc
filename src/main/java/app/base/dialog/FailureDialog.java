/*
 * Base for dialogs whose subclasses give a layout id and wire up their views in findView. onCreate
 * inflates the layout, optionally sets the window's gravity, size and keyboard mode, and then
 * calls findView. Subclass views therefore exist only after the dialog is created.
 */
package app.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the SDK dialogs: inflates getRootViewId() on create and hands the view to findView.
 */
public abstract class FailureDialog extends Dialog {

    private final boolean showSoftInput;
    /**
     * A gravity of -1 means the window keeps its default placement and size.
     */
    private int gravity = -1, width, height;

    public FailureDialog(Context context) {
        this(context, false);
    }

    /**
     * @param showSoftInput the dialog holds an input: the keyboard shows with it
     */
    public FailureDialog(Context context, boolean showSoftInput) {
        super(context);
        this.showSoftInput = showSoftInput;
    }

    public abstract int getRootViewId();

    public abstract void findView(View view);

    /** Whether a touch outside closes the dialog. */
    public void setTouchable(boolean touchable) {
        setCanceledOnTouchOutside(touchable);
    }

    /**
     * Stores the placement that onCreate reads, so it must be called before the dialog is first
     * created or shown.
     */
    public void create(int gravity, int width, int height) {
        this.gravity = gravity;
        this.width = width;
        this.height = height;
        create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android needs window features requested before
        // any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(getRootViewId(), null);
        setContentView(view);
        Window window = getWindow();
        if (window != null && gravity != -1) {
            window.setGravity(gravity);
            window.setLayout(width, height);
        }
        if (window != null && showSoftInput) {
            // Shows the keyboard with the dialog and resizes the window to make room for it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        findView(view);
    }

    /** Closes the dialog. */
    public class DefaultListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}
