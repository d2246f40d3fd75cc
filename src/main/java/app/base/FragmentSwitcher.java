/*
 * Shows one fragment at a time from a fixed list inside one container of the given activity. The
 * constructor removes any fragments the manager restored under the tags "fragment_<i>" that are
 * not the instances passed in. It then adds and shows only the default fragment, synchronously.
 * switchTo adds the remaining fragments lazily under the same tags, shows the chosen one, hides
 * the others and records the new index.
 */
package app.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.core.ParentActivity;

import java.util.ArrayList;

public class FragmentSwitcher {


    public final ArrayList<BaseFragment> fragments;

    public int currentIndex = -1;
    public final FragmentActivity activity;
    public final int containerId;

    /**
     * defaultIndex must be a valid index into fragments, or the get below throws.
     */
    public FragmentSwitcher(ParentActivity activity, ArrayList<BaseFragment> fragments, int defaultIndex, int containerId) {
        this.activity = activity;
        this.fragments = fragments;
        this.currentIndex = defaultIndex;
        this.containerId = containerId;
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        //开启事务
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        for (int i = 0; i < this.fragments.size(); i++) {
            // After a restore the manager recreates old fragments under these tags; removing them
            // stops stale copies from sitting in the container beside the new instances.
            Fragment restored = supportFragmentManager.findFragmentByTag("fragment_" + i);
            if (restored != null && restored != this.fragments.get(i)) {
                transaction.remove(restored);
            }
        }
        BaseFragment fragment = this.fragments.get(defaultIndex);
        transaction.add(this.containerId, fragment, "fragment_" + defaultIndex);
        transaction.show(fragment);
        // commitNow runs synchronously, so isAdded() is already true for the default fragment when
        // switchTo first runs and it is not added a second time.
        transaction.commitNow();
    }

    public void switchTo(int position) {
        switchTo(position, false);
    }

    public void switchTo(int position, boolean animate) {

        // Choosing the current index does nothing, so animations and lifecycle changes happen only
        // on a real change.
        if (this.currentIndex == position) {
            return;
        }

        //开启事务
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        if (animate) {
            // Moving forward, say from 0 to 2, slides left; moving back from 2 to 0 slides right.
            if (position > this.currentIndex) {
                transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
            } else {
                transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        }

        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (!fragment.isAdded()) {
                String name = "fragment_" + i;
                transaction.add(containerId, fragment, name);
            }
            if (position == i) {
                transaction.show(fragment);
                // Only the fragment being shown has its maximum lifecycle set, here to RESUMED;
                // hidden ones are left as they are.
                transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            } else {
                transaction.hide(fragment);
            }
        }

        // commit is asynchronous, but currentIndex is updated at once, so a repeated call for the
        // same position is ignored before the transaction runs.
        transaction.commit();

        this.currentIndex = position;

    }

    public int getCurrentIndex() {
        return currentIndex;
    }
}
