// Stand-in for RecyclerArrayAdapter (not served by the registry): receives clicks on adapter items.
package com.xiaoxiaoying.recyclerarrayadapter.listener;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface OnItemClickListener<T> {
    void onItemClick(@Nullable T t, @NonNull View view);
}
