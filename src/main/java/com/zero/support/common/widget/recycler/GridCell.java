package com.zero.support.common.widget.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * How one item type is shown in an {@link ItemAdapter}: the layout each item is inflated from and
 * how many grid columns the cell takes out of the columns it is laid out for.
 */
public class GridCell {

    /** An item that fills the view inflated for it. */
    public interface Bindable {
        void onBindView(View view);
    }

    private final int spanSize;
    private final int layoutId;

    /**
     * {@code spanCount} is the column count the cell was drawn for; the grid's own column count
     * decides the layout, so it is not kept.
     */
    public GridCell(int spanSize, int spanCount, int layoutId) {
        this.spanSize = spanSize;
        this.layoutId = layoutId;
    }

    /** The columns one cell takes, never more than the grid has. */
    int getSpanSize(int gridSpanCount) {
        return Math.max(1, Math.min(spanSize, gridSpanCount));
    }

    View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /** Fills {@code view} with {@code item}; items that are not {@link Bindable} leave the layout as it is. */
    void bind(View view, Object item) {
        if (item instanceof Bindable) {
            ((Bindable) item).onBindView(view);
        }
    }
}
