// Stand-in for the FloatWindow library (com.yhao.floatwindow), which is not on Maven Central: a
// plain local replacement keeping the library's obfuscated names (e, f, k, p) that the app calls.
package com.yhao.floatwindow;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * The floating window entry point: {@link #a(Context)} describes and builds a window over other
 * apps, {@link #a()} returns it and {@link #b()} removes it. One window at a time.
 */
public final class e {

    /** Screen type for {@link Builder#a(int, float)}: a share of the screen width. */
    public static final int WIDTH = 0;
    /** Screen type for {@link Builder#a(int, float)}: a share of the screen height. */
    public static final int HEIGHT = 1;
    /** Move type for {@link Builder#b(int)}: the window stays where it is. */
    public static final int FIXED = 1;

    private static FloatingWindow current;

    private e() {
    }

    /** The window built last, or null when none was built or it was removed. */
    public static f a() {
        return current;
    }

    /** Removes the window built last from the screen and forgets it. */
    public static void b() {
        FloatingWindow window = current;
        current = null;
        if (window != null) {
            window.dismiss();
        }
    }

    /** Starts describing a window shown for context's application. */
    public static Builder a(Context context) {
        return new Builder(context.getApplicationContext());
    }

    /** Describes a floating window; {@link #a()} builds it. */
    public static final class Builder {
        private final Context context;
        private View view;
        private int x;
        private int screenType = -1;
        private float ratio;
        private int moveType = FIXED;
        private p stateListener;
        private k permissionListener;

        private Builder(Context context) {
            this.context = context;
        }

        /** The view the window shows. */
        public Builder a(View view) {
            this.view = view;
            return this;
        }

        /** The window's left edge, in pixels from the screen's left. */
        public Builder a(int x) {
            this.x = x;
            return this;
        }

        /** The window's top edge as a share of the screen width ({@link #WIDTH}) or height ({@link #HEIGHT}). */
        public Builder a(int screenType, float ratio) {
            this.screenType = screenType;
            this.ratio = ratio;
            return this;
        }

        /** How the window moves: {@link #FIXED} stays put; any other type lets the user drag it. */
        public Builder b(int moveType) {
            this.moveType = moveType;
            return this;
        }

        /** The move animation; the stand-in moves the window without animating. */
        public Builder a(long duration, TimeInterpolator interpolator) {
            return this;
        }

        /** Whether the window stays on the desktop; an overlay window always does here. */
        public Builder a(boolean desktopShow) {
            return this;
        }

        /** Told about show, dismiss and moves. */
        public Builder a(p listener) {
            this.stateListener = listener;
            return this;
        }

        /** Told whether the overlay permission let the window show. */
        public Builder a(k listener) {
            this.permissionListener = listener;
            return this;
        }

        /** Builds the window (not shown yet) and makes it the current one, removing an older one. */
        public void a() {
            e.b();
            current = new FloatingWindow(this);
        }
    }

    /** A view added to the window manager as an application overlay. */
    private static final class FloatingWindow implements f {
        private final Builder builder;
        private final WindowManager windowManager;
        private final WindowManager.LayoutParams params;
        private boolean added;

        @SuppressWarnings("deprecation")
        FloatingWindow(Builder builder) {
            this.builder = builder;
            this.windowManager = (WindowManager) builder.context.getSystemService(Context.WINDOW_SERVICE);
            int type = Build.VERSION.SDK_INT >= 26
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = builder.x;
            DisplayMetrics metrics = builder.context.getResources().getDisplayMetrics();
            if (builder.screenType == WIDTH) {
                params.y = (int) (metrics.widthPixels * builder.ratio);
            } else if (builder.screenType == HEIGHT) {
                params.y = (int) (metrics.heightPixels * builder.ratio);
            }
            if (builder.moveType != FIXED && builder.view != null) {
                builder.view.setOnTouchListener(new DragListener());
            }
        }

        @Override
        public void a() {
            if (added || builder.view == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(builder.context)) {
                if (builder.permissionListener != null) {
                    builder.permissionListener.b();
                }
                return;
            }
            try {
                windowManager.addView(builder.view, params);
                added = true;
            } catch (RuntimeException ex) {
                if (builder.permissionListener != null) {
                    builder.permissionListener.b();
                }
                return;
            }
            if (builder.permissionListener != null) {
                builder.permissionListener.a();
            }
            if (builder.stateListener != null) {
                builder.stateListener.a();
            }
        }

        void dismiss() {
            if (added) {
                added = false;
                try {
                    windowManager.removeView(builder.view);
                } catch (RuntimeException ignored) {
                    // already gone with its window
                }
            }
            if (builder.stateListener != null) {
                builder.stateListener.c();
            }
        }

        /** Moves the window with the finger. */
        private final class DragListener implements View.OnTouchListener {
            private float downX;
            private float downY;
            private int startX;
            private int startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        params.x = startX + (int) (event.getRawX() - downX);
                        params.y = startY + (int) (event.getRawY() - downY);
                        if (added) {
                            windowManager.updateViewLayout(builder.view, params);
                        }
                        if (builder.stateListener != null) {
                            builder.stateListener.a(params.x, params.y);
                        }
                        return true;
                    default:
                        return false;
                }
            }
        }
    }
}
