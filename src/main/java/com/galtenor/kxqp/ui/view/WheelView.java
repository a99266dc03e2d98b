package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A scroll wheel of named items (provinces, cities, jobs) to pick one from.
 */
public class WheelView extends NumberPicker {

    private final List<Item> items = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
    }

    /** Shows {@code list} on the wheel, the first item selected. */
    public void setItems(List<Item> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // The displayed values are cleared first: the picker checks them against the range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, items.size() - 1));
        if (!items.isEmpty()) {
            String[] names = new String[items.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = items.get(i).name;
            }
            setDisplayedValues(names);
        }
        setValue(0);
    }

    /** The item under the wheel's centre; null when the wheel is empty. */
    public Item getSelectedItem() {
        if (items.isEmpty()) {
            return null;
        }
        return items.get(getValue());
    }

    /** One entry of a wheel: its kind ("province", "city", "job"), the server's id and the name shown. */
    public static class Item {
        public String type;
        public String id;
        public String name;

        public Item() {
        }

        public Item(String type, String id, String name) {
            this.type = type;
            this.id = id;
            this.name = name;
        }

        public Item(Item other) {
            this(other.type, other.id, other.name);
        }

        /** Whether a and b are the same kind and name (ids are not kept locally); true for two nulls. */
        public static boolean isSame(Item a, Item b) {
            if (a == null || b == null) {
                return a == b;
            }
            return TextUtils.equals(a.type, b.type) && TextUtils.equals(a.name, b.name);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
