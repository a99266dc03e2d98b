package com.zero.support.common.widget.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of an {@link ItemAdapter}, which knows the adapter it belongs to.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    private final RecyclerView.Adapter<?> adapter;

    public ItemViewHolder(View itemView, RecyclerView.Adapter<?> adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
    }
}
