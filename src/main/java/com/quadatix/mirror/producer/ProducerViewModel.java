package com.quadatix.mirror.producer;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;

import androidx.databinding.ObservableBoolean;

import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.quadatix.mirror.plugin.PluginCore;
import com.welrilio.wfx.R;
import com.zero.support.common.component.BaseViewModel;

/**
 * The model of the clone-making page: it (re)installs the clone of the page's package into its
 * space through the engine, running while it works and finished after; the primary action (while
 * running) leaves it to finish in the background, the secondary one (when finished) closes the page.
 */
public class ProducerViewModel extends BaseViewModel {

    private final ObservableBoolean running = new ObservableBoolean();
    private final ObservableBoolean finished = new ObservableBoolean();

    @Override
    protected void bindActivity(Activity activity) {
        super.bindActivity(activity);
        PackageInfo info = activity.getIntent().getParcelableExtra(MirrorProducerActivity.EXTRA_INFO);
        int userId = activity.getIntent().getIntExtra(MirrorProducerActivity.EXTRA_USER_ID, 0);
        if (info != null && !running.get()) {
            produce(info.packageName, userId);
        }
    }

    private void produce(final String packageName, final int userId) {
        running.set(true);
        finished.set(false);
        ThreadUtil.runInBackground(() -> {
            final int result = PluginCore.getInstance().installPackage(userId, packageName, 0);
            ThreadUtil.runOnMainThread(() -> {
                running.set(false);
                finished.set(true);
                Activity activity = getActivity();
                if (activity != null) {
                    ToastUtil.show(activity, result > 0 ? R.string.repair_success : R.string.mirror_producer_failed);
                }
            });
        });
    }

    public ObservableBoolean isRunning() {
        return running;
    }

    public ObservableBoolean isFinished() {
        return finished;
    }

    /** While running: the page closes and the work goes on. */
    public void onPrimaryClick(View view) {
        getActivity().finish();
    }

    /** When finished: the page closes. */
    public void onSecondaryClick(View view) {
        getActivity().finish();
    }
}
