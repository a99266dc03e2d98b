package com.galtenor.kxqp.stream.channel;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the adapters behind a UserGridView: the items in their order, the edit mode a long
 * press turns on, the item being dragged (which a subclass's getView leaves blank) and moving an
 * item to the slot it was dropped on.
 */
public abstract class DragGridAdapter<T> extends BaseAdapter {

    protected final List<T> items;
    private boolean editMode;
    /** The position of the item being dragged, or -1. */
    protected int dragPosition = -1;

    protected DragGridAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setDragPosition(int dragPosition) {
        this.dragPosition = dragPosition;
        notifyDataSetChanged();
    }

    /** Moves the item at {@code from} to {@code to}; the items in between shift one slot. */
    public void exchange(int from, int to) {
        T item = items.remove(from);
        items.add(to, item);
        dragPosition = to;
        notifyDataSetChanged();
    }
}
