/*
 * Wraps an installed package for a list item with its user id, display name, package name, icon
 * path, first letter and first install time. The PackageInfo constructor copies the install time
 * out of the info and works out the letter from the name. It leaves the package name and icon path
 * to the setters. Sorting uses compareTo, which orders by install time, earliest first. Clicks on
 * child views of a row go to the list adapter, while a click on the row itself does nothing here.
 * Gson is told to skip the two PackageInfo fields when it honours @Expose. The letter has no
 * @Expose and is unset on a bean built from JSON.
 */
package com.quadatix.mirror.vo;

import android.content.pm.PackageInfo;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quadatix.mirror.apps.util.LetterUtils;
import com.zero.support.common.model.BaseItem;
import com.zero.support.common.widget.recycler.ItemAdapter;
import com.zero.support.common.widget.recycler.ItemViewHolder;

import java.io.Serializable;

/**
 * 封装的PackageInfo
 */
public class MirrorPackage extends BaseItem implements Serializable,Comparable{
    @Expose(serialize = false, deserialize = false)
    @SerializedName("info")
    private PackageInfo info;
    @Expose
    @SerializedName("userId")
    private int userId;
    /** 申明的应用名 */
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("pkgName")
    private String pkgName;
    /** 首字母 */
    private String letter;

    @Expose
    @SerializedName("iconPath")
    private String iconPath;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setInfo(PackageInfo info) {
        this.info = info;
    }

    @Override
    public int compareTo(Object obj) {
        // Throws ClassCastException for any other type; a null argument casts to null and compares
        // as equal.
        MirrorPackage o = (MirrorPackage) obj;
        return compareFirstInstallTime(o);
    }

    /**
    * 安装时间
    */
    @Expose
    @SerializedName("firstInstallTime")
    private long firstInstallTime;

    public MirrorPackage() {
    }

    /**
     * The packageInfo must not be null, since its install time is read at once.
     */
    public MirrorPackage(PackageInfo packageInfo, String name) {
        this.info = packageInfo;
        this.name = name;
        this.firstInstallTime = info.firstInstallTime;
        // The name is normalized before the letter is taken, so the letter follows the normalized
        // form.
        this.letter = LetterUtils.getLetter(LetterUtils.normalize(name));
    }
    public String getLetter() {
        return letter;
    }

    public PackageInfo getInfo() {
        return info;
    }

    public String getName() {
        return name;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    @Override
    public String toString() {
        return "MirrorPackage{" +
                "info=" + info +
                ", name='" + name + '\'' +
                ", letter='" + letter + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", iconPath='" + iconPath + '\'' +
                ", firstInstallTime=" + firstInstallTime +
                ", mirrorPackageInfo=" + mirrorPackageInfo +
                '}';
    }

    @Expose(serialize = false, deserialize = false)
    private PackageInfo mirrorPackageInfo;


    @Override
    public void onItemClick(View view, ItemViewHolder viewHolder) {
        // A click on the whole row is not passed on; only taps on views inside it reach the
        // adapter.
        if (viewHolder.itemView != view) {
            ItemAdapter itemAdapter = (ItemAdapter) viewHolder.getAdapter();
            itemAdapter.onItemClick(view, viewHolder);
        }
    }

    public int compareFirstInstallTime(MirrorPackage o) {
        if (o == null) {
            return 0;
        }
        // For example, times 100 and 200 give -1, so the earlier install sorts first.
        return Long.compare(firstInstallTime, o.firstInstallTime);
    }


}
