/*
 * Holds one shared set of launch-animation state (loading view, animated view, container, frame
 * drawable and flags) and tears it all down in finishAnimation, which also clears the app-wide
 * AppState.launchAnimating flag.
 */
package com.welrilio.wfx.ads.launch;

import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welrilio.wfx.app.AppState;
import com.welrilio.wfx.launch.GearLoadingView;
import com.welrilio.wfx.app.launch.LaunchAnimationListener;

public class AnimationSetUtil {
    private static AnimationSetUtil instance;

    public static AnimationSetUtil getInstance() {
        if (instance == null) {
            synchronized (AnimationSetUtil.class) {
                if (instance == null) {
                    instance = new AnimationSetUtil();
                }
            }
        }
        return instance;
    }

    private AnimationSetUtil() {
    }

    GearLoadingView dialog;
    View animView;
    ImageView imageView;
    View view;
    int[] location;
    LaunchAnimationListener listener;
    public boolean animating;
    boolean flag = false;
    FrameLayout container;
    public AnimationDrawable animationDrawable;
    int frameIndex = 1;
    boolean paused = false;
    boolean finishing = false;

    /**
     * Plain fields are reset first, then each view resource is released only if present: the
     * view's animation is cleared, every child of the container is removed and the drawable is
     * stopped, so a second call does nothing more. The animating, paused and frameIndex fields
     * keep their values.
     */
    public void finishAnimation() {
        Log.d("AnimationSetUtil", "finishAnimation: ");

        this.dialog = null;
        this.view = null;
        this.location = null;
        this.flag = false;
        this.imageView = null;
        this.listener = null;
        this.finishing = false;
        AppState.launchAnimating = false;
        if (animView != null) {
            animView.clearAnimation();
            animView = null;
        }
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable = null;
        }
    }

}
