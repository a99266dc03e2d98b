package com.zero.support.common.widget.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of mixed items: each item class is registered with the
 * {@link GridCell} that shows it, and in a grid each cell takes its cell's span.
 */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Class<?>> itemClasses = new ArrayList<>();
    private final List<GridCell> cells = new ArrayList<>();
    private final List<Object> items = new ArrayList<>();
    private boolean enabled = true;
    private OnItemClickListener itemClickListener;

    /** Hears taps that rows hand to the adapter (see {@link #onItemClick}). */
    public interface OnItemClickListener {
        void onItemClick(View view, ItemViewHolder viewHolder);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** A row's item hands a tap on {@code view} in its row to the adapter's listener. */
    public void onItemClick(View view, ItemViewHolder viewHolder) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, viewHolder);
        }
    }

    /** Whether the item views take touches; when off they are shown but not pressable. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    /** Shows items of {@code itemClass} (and its subclasses) with {@code cell}; a later call for the same class replaces it. */
    public void register(Class<?> itemClass, GridCell cell) {
        int index = itemClasses.indexOf(itemClass);
        if (index >= 0) {
            cells.set(index, cell);
        } else {
            itemClasses.add(itemClass);
            cells.add(cell);
        }
    }

    /** Replaces the shown items; a null list empties the adapter. */
    public void setItems(List<?> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        for (Class<?> type = item.getClass(); type != null; type = type.getSuperclass()) {
            int index = itemClasses.indexOf(type);
            if (index >= 0) {
                return index;
            }
        }
        for (int i = 0; i < itemClasses.size(); i++) {
            if (itemClasses.get(i).isInstance(item)) {
                return i;
            }
        }
        throw new IllegalStateException("no cell registered for " + item.getClass().getName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        useCellSpans(parent);
        View view = cells.get(viewType).createView(parent);
        return new ItemViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        cells.get(holder.getItemViewType()).bind(holder.itemView, items.get(position));
        holder.itemView.setEnabled(enabled);
    }

    /** In a grid, lets each item take its cell's span (the layout manager is often set after the adapter). */
    private void useCellSpans(ViewGroup parent) {
        if (!(parent instanceof RecyclerView)) {
            return;
        }
        RecyclerView.LayoutManager manager = ((RecyclerView) parent).getLayoutManager();
        if (!(manager instanceof GridLayoutManager)) {
            return;
        }
        final GridLayoutManager grid = (GridLayoutManager) manager;
        if (grid.getSpanSizeLookup() instanceof CellSpanLookup) {
            return;
        }
        // The grid asks a row's spans before it makes the row's views, so the lookup comes in
        // after this layout pass, and the grid is laid out again with it.
        parent.post(() -> {
            grid.setSpanSizeLookup(new CellSpanLookup(grid));
            parent.requestLayout();
        });
    }

    private class CellSpanLookup extends GridLayoutManager.SpanSizeLookup {
        private final GridLayoutManager grid;

        CellSpanLookup(GridLayoutManager grid) {
            this.grid = grid;
        }

        @Override
        public int getSpanSize(int position) {
            if (position < 0 || position >= items.size()) {
                return 1;
            }
            return cells.get(getItemViewType(position)).getSpanSize(grid.getSpanCount());
        }
    }
}
