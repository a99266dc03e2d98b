/*
 * Binds a four-view download dialog to an UpgradeProgress. The views are a message built from its
 * size text, a fixed hint string and a progress bar driven by its observable progress. Changes
 * only set bits in dirtyFlags: setVersionInfo, progress notifications and invalidateAll each set
 * one. A later executeBindings pass reads and clears those bits and writes only the views they
 * affect. The progress ObservableInt is registered as local field 0 on each pass, so its listener
 * follows whichever UpgradeProgress is current.
 */
package com.android.app.resource.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.android.app.resource.R;
import com.quadatix.mirror.version.UpgradeProgress;

public class DownloadDialogBinding extends DownloadDialogBindingBase {

    /**
     * No included layouts and no id-only views, so mapBindings collects just the four tagged
     * views.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    
    private final LinearLayout dialogLayout;
    private final TextView messageText;
    private final TextView hintText;
    private final ContentLoadingProgressBar progressBar;
    /**
     * Bits: 0x1 progress value changed, 0x2 versionInfo replaced, 0x4 full rebind; starting at -1
     * sets every bit before the first pass.
     */
    private long dirtyFlags = -1;
    
    
    
    public DownloadDialogBinding(androidx.databinding.DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view,
                mapBindings(bindingComponent, view, 4, sIncludes, sViewsWithIds));
    }

    /**
     * bindings holds the views in tag order 0 to 3, and the count 1 passed to super reserves the
     * single observed slot used for progress; tags are cleared once captured and invalidateAll
     * schedules the first full pass.
     */
    private DownloadDialogBinding(androidx.databinding.DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 1);
        dialogLayout = (LinearLayout) bindings[0];
        dialogLayout.setTag(null);
        messageText = (TextView) bindings[1];
        messageText.setTag(null);
        hintText = (TextView) bindings[2];
        hintText.setTag(null);
        progressBar = (ContentLoadingProgressBar) bindings[3];
        progressBar.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 1 is the only variable this layout accepts; any other id returns false so the caller
        // knows it was not applied.
        if (1 == variableId) {
            setVersionInfo((UpgradeProgress) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setVersionInfo(UpgradeProgress versionInfo) {
        // Only the reference is stored and 0x2 marked; the UpgradeProgress itself is not observed,
        // so its size text is re-read only when a new object is set or on a full rebind.
        this.versionInfo = versionInfo;
        synchronized (this) {
            dirtyFlags |= 0x2;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return onChangeVersionInfoProgress((ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVersionInfoProgress(ObservableInt VersionInfoProgress, int fieldId) {
        // Field id 0 is what the ObservableInt reports for a value change; other ids are ignored
        // and return false.
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy and clear under the lock so a change arriving while views are written marks the
        // next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int versionInfoProgressGetProgress = 0;
        com.quadatix.mirror.version.UpgradeProgress versionInfo = this.versionInfo;
        java.lang.String androidStringDialogDownloadPackageContextGet = null;
        java.lang.String versionInfoGetVersionSize = null;
        androidx.databinding.ObservableInt versionInfoProgress = null;

        if ((dirtyFlags & 0x7L) != 0) {

            // The message depends only on versionInfo, so a progress-only change (flags 0x1) skips
            // the string formatting.
            if ((dirtyFlags & 0x6L) != 0) {

                if (versionInfo != null) {
                    versionInfoGetVersionSize = versionInfo.getSizeText();
                }

                androidStringDialogDownloadPackageContextGet = messageText.getResources().getString(R.string.dialog_download_package, versionInfoGetVersionSize);
            }

                // Progress is re-read on any bit because a replaced versionInfo may carry a
                // different ObservableInt; updateRegistration moves the listener to it, or drops
                // it when null, which leaves the bar at 0.
                if (versionInfo != null) {
                    versionInfoProgress = versionInfo.getProgress();
                }
                updateRegistration(0, versionInfoProgress);

                if (versionInfoProgress != null) {
                    versionInfoProgressGetProgress = versionInfoProgress.get();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.messageText, androidStringDialogDownloadPackageContextGet);
        }
        // The hint has no inputs, so it is written only on a full rebind.
        if ((dirtyFlags & 0x4L) != 0) {
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.hintText, hintText.getResources().getString(R.string.dialog_download_hint));
        }
        if ((dirtyFlags & 0x7L) != 0) {
                this.progressBar.setProgress(versionInfoProgressGetProgress);
        }
    }
}
