package com.galtenor.kxqp;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * A game entry whose icon DownService fetches: the icon's URL and, once fetched, its drawable
 * (not serialized). Two entries with the same icon URL are the same game.
 */
public class GameInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String iconUrl;
    public transient Drawable iconDrawable;

    @Override
    public boolean equals(Object o) {
        return o instanceof GameInfo && String.valueOf(iconUrl).equals(String.valueOf(((GameInfo) o).iconUrl));
    }

    @Override
    public int hashCode() {
        return String.valueOf(iconUrl).hashCode();
    }
}
