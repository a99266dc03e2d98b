package com.zero.support.common.model;

import android.view.View;

import androidx.databinding.BaseObservable;

import com.zero.support.common.widget.recycler.ItemViewHolder;

/**
 * An item of an {@link com.zero.support.common.widget.recycler.ItemAdapter} list that its row
 * layout binds to; taps in the row come back to it.
 */
public abstract class BaseItem extends BaseObservable {

    /** {@code view} (the row or a view in it) of {@code viewHolder}'s row was tapped. */
    public abstract void onItemClick(View view, ItemViewHolder viewHolder);
}
