/*
 * Declares four callbacks, each given the affected ViewHolder; onItemMove also carries the from
 * and to positions an implementer uses to reorder its data.
 */
package app.dialog2.drag;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-sort callbacks an adapter receives from an ItemTouchHelper callback.
 */
public interface DragSortListener {
    void onItemSelected(RecyclerView.ViewHolder viewHolder);

    void onItemDismiss(RecyclerView.ViewHolder viewHolder);

    void onItemClear(RecyclerView.ViewHolder viewHolder);

    void onItemMove(RecyclerView.ViewHolder viewHolder, int fromPosition, int toPosition);
}
