/*
 * Looks up the error view among content's siblings once, when bind runs, and gives it a click
 * handler that hides it before calling the retry listener.
 */
package app.dialog2.error;

import android.view.View;
import android.view.ViewGroup;

import com.sc.clgg.R;

/** The error page of a screen (a view with id error_view beside its content): a tap hides it and retries. */
public class ErrorViewHelper {
    public interface ClickListener {
        void onClick();
    }

    /** Wires the error page that sits beside {@code content} to the retry listener. */
    public static void bind(View content, ClickListener listener) {
        // content must already have a ViewGroup parent that holds an error_view.
        View error = ((ViewGroup) content.getParent()).findViewById(R.id.error_view);
        error.setOnClickListener(v -> {
            error.setVisibility(View.GONE);
            listener.onClick();
        });
    }
}
