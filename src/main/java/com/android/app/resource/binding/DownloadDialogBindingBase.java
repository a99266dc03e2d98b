/*
 * Holds the bindable versionInfo reference used by the concrete binding and requires subclasses to
 * implement setVersionInfo, so storing a new value can schedule a rebind.
 */
package com.android.app.resource.binding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.quadatix.mirror.version.UpgradeProgress;

public abstract class DownloadDialogBindingBase extends ViewDataBinding {

    protected DownloadDialogBindingBase(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    @Bindable
    protected UpgradeProgress versionInfo;

    public abstract void setVersionInfo(UpgradeProgress info);
}
