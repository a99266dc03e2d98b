package com.quadatix.mirror.personal.model;

import androidx.databinding.BaseObservable;

/**
 * One entry of the personal page: its icon and its title, as resource ids.
 */
public class ProfileInfo extends BaseObservable {

    private final int titleRes;
    private final int iconRes;

    public ProfileInfo(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
