package com.galtenor.kxqp.ui.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrilio.wfx.R;

/**
 * The red pocket floating over a page: it counts down while the page is read untouched, then
 * shows its "tap me" tip; a touch on the page calls the countdown off, hides the tip and starts
 * it again. Tapping the pocket runs the action it was shown with.
 */
public class AdManager {

    /** Seconds of untouched reading before the tip shows. */
    private static final int COUNTDOWN_SECONDS = 10;

    private Handler handler;
    private View pocketLayout;
    private TextView pocketView;
    private TextView tipView;
    private int remaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            if (remaining > 0) {
                showRemaining();
                handler.postDelayed(this, 1000);
            } else {
                pocketView.setText(R.string.stream_red_pocket);
                tipView.setVisibility(View.VISIBLE);
            }
        }
    };

    /** Puts the red pocket at the bottom right of {@code activity}; a tap on it runs {@code onOpen}. */
    public void show(Activity activity, Handler handler, View.OnClickListener onOpen) {
        this.handler = handler;
        pocketLayout = LayoutInflater.from(activity).inflate(R.layout.stream_red_pocket, null);
        pocketView = pocketLayout.findViewById(R.id.stream_red_pocket);
        tipView = pocketLayout.findViewById(R.id.stream_red_pocket_tip);
        pocketView.setOnClickListener(onOpen);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.BOTTOM);
        activity.addContentView(pocketLayout, params);
        resetTimer();
    }

    /** Starts the countdown again from the full time. */
    public void resetTimer() {
        if (handler == null) {
            return;
        }
        handler.removeCallbacks(tick);
        remaining = COUNTDOWN_SECONDS;
        showRemaining();
        handler.postDelayed(tick, 1000);
    }

    /** Stops the running countdown. */
    public void cancelCountdown() {
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
    }

    public void hideTip() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }

    /** Stops the countdown and takes the red pocket off the page. */
    public void dismiss(Context context) {
        cancelCountdown();
        if (pocketLayout != null && pocketLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) pocketLayout.getParent()).removeView(pocketLayout);
        }
        pocketLayout = null;
    }

    private void showRemaining() {
        if (pocketView != null) {
            pocketView.setText(pocketView.getContext().getString(R.string.stream_red_pocket_countdown, remaining));
        }
    }
}
