package com.welrilio.wfx.app;

import android.graphics.drawable.Drawable;

/**
 * One recommended app shown in the grid before the user has added it: package, name, category,
 * download status and the space (uid) it is recommended for.
 */
public class RecommendGame {

    public String pkgName;
    public String name;
    /** 0 and 1 are the categories the home grid shows. */
    public int category;
    /** Download/display status; 4 marks an entry that is not shown. */
    public int status;
    public int uid;
    /** The icon shown for the entry, when loaded. */
    public Drawable icon;

    public RecommendGame() {
    }

    public RecommendGame(String pkgName, String name, int category, int status, int uid) {
        this.pkgName = pkgName;
        this.name = name;
        this.category = category;
        this.status = status;
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "RecommendGame{" + pkgName + ", " + name + ", category=" + category
                + ", status=" + status + ", uid=" + uid + "}";
    }
}
