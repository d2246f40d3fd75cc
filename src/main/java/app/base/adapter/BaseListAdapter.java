/*
 * Generic RecyclerView adapter over a mutable list: subclasses build the holders, and this class
 * binds each row by giving the holder its position and item. add, setItem, setDataList and
 * clearData all go through notifyData, which waits until the RecyclerView is out of a layout pass
 * before it posts a full refresh. removeItem instead notifies right away. When a ViewStatus is
 * set, appending a page turns load-more on or off depending on whether the page had data.
 */
package app.base.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.common.UiUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseListViewHolder> {

    /**
     * Built once from the constructor's activity; a later setActivity does not change it.
     */
    public final LayoutInflater inflater;
    public List<T> dataList;
    public Activity activity;
    public ViewStatus iViewStatus;
    public RecyclerView recyclerView;

    public BaseListAdapter(Activity activity) {
        // Starts with an ArrayList so the add and remove methods work on it.
        this(new ArrayList<T>(), activity);
    }

    /**
     * The list given here is used as is, not copied, so it must support the changes the add, set
     * and remove methods make.
     */
    public BaseListAdapter(List<T> dataList, Activity activity) {
        this.dataList = dataList;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseListViewHolder holder, int position) {
        holder.setDataPos(position);
        holder.bind(this.dataList.get(position));
    }

    @Override
    public @NonNull
    BaseListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // After buildHolder returns, each holder also gets the adapter's activity and the adapter
        // itself.
        BaseListViewHolder<T> holder = buildHolder(parent, viewType);
        holder.setActivity(getActivity());
        holder.setAdapter(this);
        return holder;
    }

    public abstract BaseListViewHolder<T> buildHolder(ViewGroup parent, int viewType);

    public LayoutInflater getInflater() {
        return inflater;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity mActivity) {
        this.activity = mActivity;
    }


    public View inflate(int layoutId, ViewGroup parent) {
        return getInflater().inflate(layoutId, parent, false);
    }

    @Override
    public int getItemCount() {
        return this.dataList.size();
    }

    public List<T> getDataList() {
        return this.dataList;
    }

    public void setDataList(List<T> dataList) {
        // Input that UiUtils.isEmpty rejects leaves the old list in place, so emptying the list
        // has to go through clearData.
        if (UiUtils.isEmpty(dataList)) return;
        this.dataList = dataList;
        notifyData();
    }

    public void add(T data) {
        if (data != null) {
            this.dataList.add(data);
            notifyData();
        }
    }

    public void add(int index, T data) {
        if (data != null) {
            this.dataList.add(index, data);
            notifyData();
        }
    }

    public void add(List<T> dataList) {

        // An empty page is taken to mean there is no more data, so load-more is turned off; a page
        // with data turns it back on before merging.
        if (UiUtils.isEmpty(dataList)) {
            if (iViewStatus != null) {
                this.iViewStatus.setLoadMoreEnable(false);
            }
            return;
        }
        if (iViewStatus != null) {
            this.iViewStatus.setLoadMoreEnable(true);
        }
        // dataList is replaced by whatever mergeLists returns.
        this.dataList = UiUtils.mergeLists(this.dataList, dataList);
        notifyData();
    }

    private void notifyData() {
        // Before the adapter is attached nothing is notified; the list change still stands and
        // appears on the first layout.
        if (this.recyclerView != null) {
            this.recyclerView.setNestedScrollingEnabled(false);
            //当完成这次布局后才会派发下一次
            if (this.recyclerView.isComputingLayout()) {
                this.recyclerView.postDelayed(this::notifyData, 200);
            } else {
                this.recyclerView.post(this::notifyDataSetChanged);
            }
            this.recyclerView.setNestedScrollingEnabled(true);
        }
    }

    public T getItem(int position) {
        return this.dataList.get(position);
    }

    public void setItem(int index, T data) {
        this.dataList.set(index, data);
        notifyData();
    }

    /**
     * Unlike the other changes, this notifies at once with the removal and a rebind of the rows
     * below it, whose positions moved, so it must run outside a layout pass.
     */
    public void removeItem(int index) {
        this.dataList.remove(index);
        notifyItemRemoved(index);
        // Example: with 5 items, removing index 1 leaves 4, so the 3 rows from position 1 onward
        // are rebound and their holders get their new positions.
        notifyItemRangeChanged(index, this.dataList.size() - index);
    }

    public void clearData() {
        this.dataList.clear();
        notifyData();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so notifyData can post work to the view.
        this.recyclerView = recyclerView;
    }

    public void setViewStatus(ViewStatus viewStatus) {
        this.iViewStatus = viewStatus;
    }


}
