/*
 * Models the non-cancelable dialog that shows download progress and package size, binding itself
 * to the inflated layout. The caller updates progress through setProgress, and bound views follow
 * the observable value. setVersionInfo must be called before the binding reads getSizeText.
 */
package com.quadatix.mirror.version;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableInt;

import com.android.app.resource.binding.DownloadDialogBindingBase;
import com.welrilio.wfx.R;
import com.quadatix.mirror.MirrorUtil;
import com.zero.support.common.component.CommonActivity;
import com.zero.support.common.component.CommonDialog;
import com.zero.support.common.component.DialogModel;

public class UpgradeProgress extends DialogModel {

    /**
     * ObservableInt, so a setProgress call reaches the bound views without re-inflating the
     * layout.
     */
    private final ObservableInt progress = new ObservableInt();
    private VersionInfo versionInfo;


    public UpgradeProgress() {
        super("progress");
    }

    public void setProgress(int progress) {
        this.progress.set(progress);
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    @Override
    protected Dialog onCreateDialog(CommonActivity commonActivity) {
        return new CommonDialog(commonActivity) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                DownloadDialogBindingBase up = (DownloadDialogBindingBase) DataBindingUtil.inflate(
                        LayoutInflater.from(getContext()),
                        R.layout.dialog_upgrade_downloading,
                        null, false);
                setContentView(up.getRoot());
                // With cancel disabled, the back key and outside taps do not dismiss the dialog
                // while the download runs.
                setCancelable(false);
                // The binding gets this model, not a VersionInfo, and reads its progress and size
                // text.
                up.setVersionInfo(UpgradeProgress.this);
            }
        };
    }

    /**
     * Dereferences versionInfo, so it needs a prior setVersionInfo; the byte count is formatted by
     * MirrorUtil.formatSize.
     */
    public String getSizeText() {
        return MirrorUtil.formatSize(versionInfo.size);
    }

    public ObservableInt getProgress() {
        return progress;
    }
}
