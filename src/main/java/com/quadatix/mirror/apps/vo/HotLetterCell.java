/*
 * Defines a recycler cell whose annotation links it to a binder for the hot-letter layout, and
 * which never reports a sticky header.
 */
package com.quadatix.mirror.apps.vo;

import com.welrilio.wfx.R;
import com.zero.support.common.widget.recycler.annotation.RecyclerViewBind;
import com.zero.support.common.widget.recycler.j_2;

import kg.a_2;

@RecyclerViewBind(HotLetterCell.LetterViewBound.class)
public class HotLetterCell extends a_2 implements com.zero.support.common.widget.recycler.manager.a_2 {

    @Override
    public boolean isStickyHeader(int position) {
        // Same answer for every position, including out-of-range ones.
        return false;
    }

    public static class LetterViewBound extends j_2 {
        public LetterViewBound() {
            super(1, R.layout.view_bound_letter_hot);
        }

    }
}
