/*
 * Holds typed references to four views of an account screen: two text views for the account id and
 * a validity time, and two relative layouts for the cancellation and log-out rows. A subclass
 * fills these final fields once, from the views it maps out of the inflated layout.
 */
package com.android.app.resource.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class AccountInfoBinding extends ViewDataBinding {
    public final TextView accountId;
    public final RelativeLayout cancellation;
    public final RelativeLayout logOut;
    public final TextView vipValidTime;

    protected AccountInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView accountId, RelativeLayout cancellation, RelativeLayout logOut,
            TextView vipValidTime) {
        super(_bindingComponent, _root, _localFieldCount);
        this.accountId = accountId;
        this.cancellation = cancellation;
        this.logOut = logOut;
        this.vipValidTime = vipValidTime;
    }

}
