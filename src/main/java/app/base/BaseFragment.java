/*
 * Base for the app's fragments. It inflates the layout a subclass names and keeps the attached
 * activity, so code can still reach a context after getActivity() returns null. It also offers a
 * lazily built loading dialog, activity launching and toasts. getContextActivity is the context
 * source these helpers share: it prefers the live host and falls back to the activity kept from
 * onAttach or setActivity.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.sc.clgg.dialog.LoadingDialog;

import app.dialog2.error.ErrorViewHelper;

public abstract class BaseFragment extends Fragment {

    /**
     * Shared by buildIntent: the first call creates it and later calls only change its target
     * class, so extras or flags set for one launch are still there for the next.
     */
    public Intent intent;
    private Activity activity;
    /**
     * Set in onCreateView, so it is null until the view has been created.
     */
    public LayoutInflater inflater;

    /** The layout onCreateView inflates; fragments that inflate their own view leave it 0. */
    public int getLayoutId() {
        return 0;
    }

    private LoadingDialog loadingDialog;

    /** The fragment's loading dialog, made on first use. */
    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContextActivity());
        }
        return loadingDialog;
    }

    /** A tap on the error page beside {@code content} hides it and calls the listener. */
    public void setErrorViewClickListener(View content, ErrorViewHelper.ClickListener listener) {
        ErrorViewHelper.bind(content, listener);
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    /** Subclasses read the field {@code activity} (Kotlin's {@code activity} names it): it holds the attached activity. */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public <T> Intent buildIntent(Class<T> clazz) {
        if (intent == null) {
            intent = new Intent(getActivity(), clazz);
        } else {
            // Keeps the same Intent object and only retargets it, rather than building a fresh
            // one.
            intent.setClass(getContextActivity(), clazz);
        }

        return intent;
    }

    public <T> void launchActivity(Class<T> clazz) {
        Intent intent = buildIntent(clazz);
        // Launches through the shared intent, so earlier extras go along with it.
        getContextActivity().startActivity(intent);
    }

    public Activity getContextActivity() {
        if (getActivity() != null) {
            return getActivity();
        }
        // Throws when there is neither a host nor a stored activity, for example before onAttach
        // with no setActivity call.
        if (this.activity == null) {
            throw new NullPointerException("Context is Null , check it !");
        }
        return this.activity;
    }

    public void showToast(String msg) {
        // Shows the toast only while the fragment is resumed, so messages from callbacks that
        // arrive after the user leaves are dropped.
        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            Toast.makeText(getContextActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lets a caller supply the fallback context used when the fragment has no host.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
