package com.android.app.resource.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.quadatix.mirror.apps.AppViewModel;
import com.quadatix.mirror.version.UpgradeProgress;
import com.quadatix.mirror.version.VersionInfo;
import com.welrilio.wfx.R;
import com.zero.support.common.component.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {

    @Test
    public void theDownloadDialogShowsTheUpdateSizeAndFollowsTheProgress() {
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class).setup().get();
        VersionInfo version = new VersionInfo();
        version.size = 5L * 1024 * 1024 + 1;
        UpgradeProgress progress = new UpgradeProgress();
        progress.setVersionInfo(version);
        progress.setProgress(10);

        activity.showDialog(progress);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup content = progress.getDialog().findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        assertTrue(DataBindingUtil.getBinding(root) instanceof DownloadDialogBinding);
        TextView message = (TextView) root.getChildAt(0);
        ProgressBar bar = (ProgressBar) root.getChildAt(2);
        assertEquals(activity.getString(R.string.dialog_download_package, "5MB"), message.getText().toString());
        assertEquals(10, bar.getProgress());

        progress.setProgress(65);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(65, bar.getProgress());
    }

    @Test
    public void theAppListShowsTheProgressWhileLoadingAndTheListOnceLoaded() {
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class).setup().get();
        AppListBaseBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity),
                R.layout.activity_packages, null, false);
        AppViewModel app = new AppViewModel();
        binding.setApp(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, binding.progressBar.getVisibility());
        assertEquals(View.GONE, binding.recyclerView.getVisibility());
        assertEquals(View.GONE, binding.slideBar.getVisibility());

        app.getLoading().set(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, binding.progressBar.getVisibility());
        assertEquals(View.VISIBLE, binding.recyclerView.getVisibility());
        assertEquals(View.VISIBLE, binding.slideBar.getVisibility());
    }
}
