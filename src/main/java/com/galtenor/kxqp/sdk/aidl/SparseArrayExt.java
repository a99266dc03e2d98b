package com.galtenor.kxqp.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * The payload of IPluginAidlInterface.callback: a SparseArray of parcelable values (strings,
 * numbers, bundles, ...) that crosses processes.
 */
public class SparseArrayExt extends SparseArray<Object> implements Parcelable {

    public SparseArrayExt() {
    }

    protected SparseArrayExt(Parcel in) {
        SparseArray<Object> read = in.readSparseArray(SparseArrayExt.class.getClassLoader());
        if (read != null) {
            for (int i = 0; i < read.size(); i++) {
                put(read.keyAt(i), read.valueAt(i));
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSparseArray(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SparseArrayExt> CREATOR = new Creator<SparseArrayExt>() {
        @Override
        public SparseArrayExt createFromParcel(Parcel in) {
            return new SparseArrayExt(in);
        }

        @Override
        public SparseArrayExt[] newArray(int size) {
            return new SparseArrayExt[size];
        }
    };
}
