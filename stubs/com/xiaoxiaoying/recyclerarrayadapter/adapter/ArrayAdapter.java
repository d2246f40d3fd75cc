// Stand-in for RecyclerArrayAdapter (not served by the registry): a RecyclerView adapter over a list: inflates the item layout, binds through onBindView and reports item clicks.
package com.xiaoxiaoying.recyclerarrayadapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaoxiaoying.recyclerarrayadapter.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ArrayAdapter<T, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {
    public static final int TYPE_NORMAL = 0;
    private final Context context;
    private final int resource;
    private final List<T> arrays;
    private final LayoutInflater inflater;
    private OnItemClickListener<T> onItemClickListener;

    public ArrayAdapter(Context context) { this(context, 0); }

    public ArrayAdapter(Context context, int resource) { this(context, resource, new ArrayList<>()); }

    public ArrayAdapter(Context context, int resource, List<T> arrays) {
        this.context = context;
        this.resource = resource;
        this.arrays = arrays;
        this.inflater = LayoutInflater.from(context);
    }

    public void add(T t) {
        synchronized (arrays) {
            arrays.add(t);
        }
        notifyItemInserted(getItemCount() - 1);
    }

    public void addAll(Collection<? extends T> collection) {
        synchronized (arrays) {
            arrays.addAll(collection);
        }
        notifyDataSetChanged();
    }

    public void remove(T t) {
        synchronized (arrays) {
            arrays.remove(t);
        }
        notifyDataSetChanged();
    }

    public List<T> getData() { return arrays; }

    public Context getContext() { return context; }

    @Nullable
    public T getItem(int position) { return position < 0 || position >= arrays.size() ? null : arrays.get(position); }

    /** Extra rows beyond the data (for example a header or footer); none here. */
    public int getCount() { return 0; }

    @Override
    public int getItemCount() { return arrays.size() + getCount(); }

    /** The layout for an item type when no single layout was given to the constructor; 0 = none. */
    public int getItemResourceId(int position) { return 0; }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) { this.onItemClickListener = onItemClickListener; }

    public OnItemClickListener<T> getOnItemClickListener() { return onItemClickListener; }

    @NonNull
    @Override
    public H onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = resource != 0 ? resource : getItemResourceId(viewType);
        return getViewHolder(layout == 0 ? null : inflater.inflate(layout, parent, false), parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull H holder, int position) {
        T item = getItem(position);
        holder.itemView.setOnClickListener(v -> {
            if (item != null && onItemClickListener != null) onItemClickListener.onItemClick(item, v);
        });
        onBindView(holder, position, getItemViewType(position), item);
    }

    public abstract H getViewHolder(@Nullable View itemView, @Nullable ViewGroup parent, int viewType);

    public abstract void onBindView(H h, int position, int viewType, @Nullable T t);
}
