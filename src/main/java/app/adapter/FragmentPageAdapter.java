/*
 * Feeds a fixed list of fragments to a ViewPager2: page n shows the fragment at index n of the
 * constructor's list, and the page count is that list's size, so the list must not be null.
 */
package app.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class FragmentPageAdapter extends FragmentStateAdapter {

   List<Fragment> fragments;
    public FragmentPageAdapter( FragmentManager fm, Lifecycle lifecycle, List<Fragment> fragmentList) {
        super(fm,lifecycle);
        this.fragments = fragmentList;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
