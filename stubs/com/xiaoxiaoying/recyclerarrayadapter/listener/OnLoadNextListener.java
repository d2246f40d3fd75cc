// Stand-in for RecyclerArrayAdapter (not served by the registry): asked to load the next page.
package com.xiaoxiaoying.recyclerarrayadapter.listener;

public interface OnLoadNextListener {
    void onLoadNext();
}
