/*
 * Supplies a fixed list of fragments to a ViewPager. Whenever the primary page changes, it caps
 * the previously shown fragment at STARTED and lets the new one reach RESUMED, so only the visible
 * page is resumed. One open FragmentTransaction is kept: setPrimaryItem commits it and then
 * immediately begins a fresh one.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment>       fragments;
    private Fragment             currentFragment;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager     fragmentManager;


    public MainPagerAdapter(@NonNull FragmentManager fm, int behavior, List<Fragment> fragments) {
        super(fm, behavior);
        this.fragments = fragments;
        // A transaction is begun here and replaced by a new one after each commit below.
        fragmentManager = fm;
        fragmentTransaction = fm.beginTransaction();
    }

    @Override
    public int getCount() {
        // A null list yields zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);

        Fragment fragment = (Fragment) object;
        // setPrimaryItem can be called again for the page that is already primary; the identity
        // check means a transaction is committed only when the primary fragment really changes.
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                fragmentTransaction.setMaxLifecycle(currentFragment, Lifecycle.State.STARTED);
            }
            fragmentTransaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            // commitAllowingStateLoss lets the lifecycle cap be applied even after the host has
            // saved its state, where commit would throw.
            fragmentTransaction.commitAllowingStateLoss();
            // A committed transaction cannot be reused, so a new one is begun for the next page
            // change.
            fragmentTransaction = fragmentManager.beginTransaction();
            currentFragment = fragment;
        }
    }
}
