/*
 * Builds the activity's fragment pages after post-creation and hands them to a FragmentSwitcher.
 * Every later page query or switch goes through that switcher, so these methods need onPostCreate
 * to have run first.
 */
package com.wt.sl.sdk.core;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.base.BaseFragment;
import app.base.FragmentSwitcher;

import java.util.ArrayList;

public abstract class AbsFragmentActivity extends ParentActivity{

    public FragmentSwitcher  pageHelper;

    public abstract ArrayList<BaseFragment> createPages(ArrayList<BaseFragment> pages);
    public abstract int getPageCount();
    public int getInitialPage(){
        return 0;
    }

    public int getCurrentPage(){
        return pageHelper.getCurrentIndex();
    }

    public FragmentSwitcher getPageHelper(){
        return pageHelper;
    }

    public void setPage(int page){
        pageHelper.switchTo(page);
    }

    public void setPageSmooth(int page){
        pageHelper.switchTo(page,true);
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after onCreate, so the layout is already set. Subclasses fill the fresh empty
        // list, and the list they return is what gets switched.
        ArrayList<BaseFragment > pages = createPages(new ArrayList<BaseFragment>());
        pageHelper = new FragmentSwitcher(getCurrActivity(),pages,getInitialPage(),getPageCount());
    }
}
