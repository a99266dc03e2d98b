/*
 * Shows recommendation and app-launch animations on a full-window overlay added to the root view
 * of a tapped grid cell. playRecommendAnimation switches on mode: 0 flies a recommended icon from
 * its cell to the screen center under a pulsing ring, 1 flies it back and reorders
 * ShortcutGridAdapter.recommNum, and any other value tears down. showAppPopup and
 * showAppPopupWithIcon build a gear spinner, app icon, promo text and, if a file is found, a promo
 * image on the same overlay. overlayLayout and contentLayout are created lazily and set to null by
 * every reset, and measureAnchor must run before anything reads the anchor geometry. Delayed
 * resets go through handler message 1 (full reset plus adapter refresh) or 2 (reset that keeps
 * targetView).
 */
package com.welrilio.wfx.recommend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.AppConstants;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.AppState;
import com.welrilio.wfx.app.launch.DensityUtil;
import com.welrilio.wfx.launch.GearLoadingView;
import com.welrilio.wfx.launch.MarqueeTextView;

import java.io.File;

/**
 * Animation handler for recommended item presentation.
 */
public class RecommendAnimator {
    private Context context;
    private ShortcutGridAdapter adapter;
    /**
     * rootWidth and rootHeight are the root view's size in pixels; iconSizeRes is a dimen resource
     * id, not a pixel size, and is resolved with getDimension wherever it is used.
     */
    private int rootWidth, rootHeight, iconSizeRes;
    private FrameLayout overlayLayout;
    private RelativeLayout contentLayout;
    /**
     * While true, dismissAfterDelay and dismissIfShowing return at once; every reset sets it back
     * to false.
     */
    private boolean suspended = false;
    private String packageName;
    /**
     * Set when the resolved target cell is the anchor itself, which makes the reverse run return
     * the icon to its own card instead of swapping it with the target.
     */
    private boolean firstShow = false;
    /**
     * 0 runs the forward animation, 1 the reverse, any other value the cleanup; the reverse
     * listeners and the cleanup branch set it back to 0.
     */
    private int mode = 0;
    public GearLoadingView gearView;
    /**
     * Index into recommNum of the entry whose icon flies in the forward run.
     */
    int itemIndex;
    /**
     * targetView is resolved once and cached; resetState keeps it, while resetWithTarget and
     * resetAndRelease clear it so the next run finds it again.
     */
    View anchorView, targetView;
    int anchorLeft, anchorRight, anchorTop, anchorBottom;
    /**
     * Screen coordinates [x, y] of the anchor, whereas anchorLeft..anchorBottom are relative to
     * its parent.
     */
    int[] anchorLocation;
    ImageView iconView;
    TextView titleView;
    /**
     * Frame animation most recently started (ring or gear); stopAnimation stops only this one.
     */
    private AnimationDrawable frameAnimation;
    private boolean active;

    public boolean isActive() {
        return active;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * delayed messages run there; both cases reset and drop the overlay, and case 1 also refreshes
     * the adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    resetAndRelease();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    break;
                case 2:
                    resetState();
                    break;
                default:
                    break;
            }
        }
    };

    public void setSuspended(boolean s) {
        suspended = s;
    }

    public void setMode(int m) {
        mode = m;
    }

    /**
     * In forward mode contentLayout is child 0 and the ring is child 1, so this removes the ring
     * before re-entering the dispatcher.
     */
    public void clearOverlay() {
        if (overlayLayout != null) {
            if (overlayLayout.getChildCount() > 1)
                overlayLayout.removeViewAt(1);
            overlayLayout.setBackgroundColor(Color.TRANSPARENT);
            // With a null anchor, mode 0 exits early; in other modes it proceeds with the stored
            // anchor.
            playRecommendAnimation(null, 0, null);
        }
    }

    public RecommendAnimator(Context context, ShortcutGridAdapter adapter) {
        this.adapter = adapter;
        this.context = context;
        this.packageName = context.getPackageName();
    }

    /**
     * Used by forward mode: ensureLayers builds the dimmed overlay and content layer, and
     * measureAnchor must come after anchorView is set because it reads it.
     */
    private void bindViews(View anchor, int index, TextView title) {
        anchorView = anchor;
        itemIndex = index;
        titleView = title;
        ensureLayers(anchor);
        measureAnchor();
    }

    /**
     * Used by the popups: ensureOverlay builds a transparent overlay without a content layer; an
     * overlay that already exists is reused with its current background.
     */
    private void bindAnchor(View anchor) {
        anchorView = anchor;
        ensureOverlay(anchor);
        measureAnchor();
    }

    /**
     * Main recommendation animation — 3-branch dispatcher:
     *   mode 0 → transfer item to center + pulsing ring
     *   mode 1 → reverse: shrink back to card position
     *   other  → cleanup
     */
    public void playRecommendAnimation(View anchor, int index, TextView title) {
        // Set before the early returns, so it becomes true even when nothing is shown.
        AppState.recommendShowing = true;
        if (mode == 0) {
            if (anchor == null) return;
            bindViews(anchor, index, title);
        }
        // Modes other than 0 reuse the anchor from the last forward run; after any reset it is
        // null and the call does nothing more.
        if (anchorView == null) return;

        // Resolve target: the child following the app list entries
        if (targetView == null) {
            // Takes the sibling just after the app entries, plus one when needAddPriv is set: with
            // 5 apps and needAddPriv true, child 6 is used.
            targetView = ((ViewGroup) anchorView.getParent()).getChildAt(
                adapter.getAppInfoList().size() + (adapter.needAddPriv ? 1 : 0));
        }
        if (targetView == anchorView) firstShow = true;

        // These bounds are relative to the parent, like anchorLeft..anchorBottom, so the reverse
        // deltas compare cells inside the same grid.
        int targetLeft = targetView.getLeft();
        int targetRight = targetView.getRight();
        int targetTop = targetView.getTop();
        int targetBottom = targetView.getBottom();

        if (mode == 0) {
            // ── Forward: item flies to center, shows pulsing ring ──
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            int size = (int) context.getResources().getDimension(iconSizeRes);
            // Centers the icon over the anchor cell: anchor at screen x 100, width 120, icon 80
            // gives leftMargin 100 + (120 - 80) / 2 = 120.
            lp.leftMargin = anchorLocation[0] + (anchorRight - anchorLeft - size) / 2;
            lp.topMargin = anchorLocation[1] + (anchorBottom - anchorTop - size) / 2;
            contentLayout.setLayoutParams(lp);

            ImageView moveImg = new ImageView(context);
            // If recommNum is null the moving image stays empty but the animation still runs.
            if (ShortcutGridAdapter.recommNum != null)
                moveImg.setImageDrawable(ShortcutGridAdapter.recommNum.get(itemIndex).icon);
            moveImg.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
            contentLayout.addView(moveImg);

            // Load round/pulsing animation asset
            ImageView round = new ImageView(context);
            round.setImageResource(R.anim.round);
            // The ring is 1.5 times the icon size, but its margins subtract half the unscaled icon
            // size, so its top-left corner lands where a centered icon's would.
            size = (int) (context.getResources().getDimension(iconSizeRes) * 1.5);
            lp = new FrameLayout.LayoutParams(size, size);
            lp.leftMargin = rootWidth / 2 - (int) (context.getResources().getDimension(iconSizeRes) / 2);
            lp.topMargin = rootHeight / 2 - (int) (context.getResources().getDimension(iconSizeRes) / 2);
            round.setBackgroundColor(Color.TRANSPARENT);
            round.setLayoutParams(lp);
            overlayLayout.addView(round);
            // The cast needs R.anim.round to inflate as an AnimationDrawable, otherwise it throws
            // ClassCastException.
            frameAnimation = (AnimationDrawable) round.getDrawable();

            // kickoff animation chain
            AnimationSet set = new AnimationSet(true);
            // With this constructor the pivot (1, 1) is in absolute pixels, so the icon grows from
            // next to its top-left corner.
            ScaleAnimation scale = new ScaleAnimation(1, 1.5f, 1, 1.5f, 1, 1);
            // Duration set on the set applies to its child animations, and fill-after keeps the
            // icon at its end size and position.
            set.setDuration(500); set.setFillAfter(true); set.addAnimation(scale);

            // Moves from the anchor's center to the root's center: rootWidth 1080, anchor x 100,
            // width 120 gives 540 - (100 + 60) = 380 px.
            TranslateAnimation trans = new TranslateAnimation(0, rootWidth / 2 - (anchorLocation[0] + (anchorRight - anchorLeft) / 2),
                0, rootHeight / 2 - (anchorLocation[1] + (anchorBottom - anchorTop) / 2));
            set.setDuration(500); set.setFillAfter(true); set.addAnimation(trans);
            contentLayout.startAnimation(set);
            contentLayout.startAnimation(set);

            // Fade overlay in
            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            alpha.setDuration(1000);
            overlayLayout.startAnimation(alpha);

            // The listener is attached after start but is still called when the set ends; it hides
            // the title passed to this call and only then starts the ring frames.
            set.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation a) {}
                public void onAnimationEnd(Animation a) {
                    title.setVisibility(View.GONE);
                    if (frameAnimation != null) frameAnimation.start();
                }
                public void onAnimationRepeat(Animation a) {}
            });

        } else if (mode == 1) {
            // ── Reverse: shrink back to card position ──
            ImageView backImg = new ImageView(context);
            // The reverse run draws icon_front in a new image on the content layer, not the
            // recommended icon.
            backImg.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_front));
            int size = (int) context.getResources().getDimension(iconSizeRes);
            backImg.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
            backImg.setVisibility(View.VISIBLE);
            contentLayout.addView(backImg);

            // First-show case: the icon goes back to its own card and ends 12.5 dp above it.
            if (firstShow) {
                AnimationSet set = new AnimationSet(true);
                // Scale 1.5 to 1 undoes the forward growth, with the same pixel pivot.
                ScaleAnimation scale = new ScaleAnimation(1.5f, 1, 1.5f, 1, 1, 1);
                set.setDuration(500); set.setFillAfter(true); set.addAnimation(scale);
                // Starts at the forward run's end offset, so the motion picks up where the icon
                // was left at the center.
                TranslateAnimation trans = new TranslateAnimation(rootWidth / 2 - (anchorLocation[0] + (anchorRight - anchorLeft) / 2),
                    0, rootHeight / 2 - (anchorLocation[1] + (anchorBottom - anchorTop) / 2),
                    -DensityUtil.dp2px(context, 12.5f));
                set.setDuration(500); set.setFillAfter(true); set.addAnimation(trans);
                contentLayout.startAnimation(set);
                set.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation a) {}
                    public void onAnimationEnd(Animation a) {
                        // Drops the first recommendation, broadcasts the package-prefixed action
                        // with the type extra, and after 100 ms sends message 2, which keeps the
                        // cached targetView.
                        if (ShortcutGridAdapter.recommNum != null)
                            ShortcutGridAdapter.recommNum.remove(0);
                        Intent intent = new Intent(context.getPackageName() + AppConstants.ACTION_SUFFIX);
                        intent.putExtra("type", AppConstants.BROADCAST_TYPE);
                        context.sendBroadcast(intent);
                        mode = 0;
                        handler.sendEmptyMessageDelayed(2, 100);
                    }
                    public void onAnimationRepeat(Animation a) {}
                });
                // Cleared here at once; the listener above runs only when the animation ends.
                firstShow = false;
            } else {
                AnimationSet set = new AnimationSet(true);
                ScaleAnimation scale = new ScaleAnimation(1.5f, 1, 1.5f, 1, 1, 1);
                set.setDuration(500); set.setFillAfter(true); set.addAnimation(scale);
                // Ends at the offset from the anchor's center to the target's center, less 12.5
                // dp: target center x 600 and anchor center x 160 give 440 px.
                TranslateAnimation trans = new TranslateAnimation(
                    rootWidth / 2 - (anchorLocation[0] + (anchorRight - anchorLeft) / 2),
                    targetRight - (targetRight - targetLeft) / 2 - (anchorRight - (anchorRight - anchorLeft) / 2),
                    rootHeight / 2 - (anchorLocation[1] + (anchorBottom - anchorTop) / 2),
                    (targetBottom - (targetBottom - targetTop) / 2) - (anchorBottom - (anchorBottom - anchorTop) / 2) - DensityUtil.dp2px(context, 12.5f));
                set.setDuration(500); set.setFillAfter(true); set.addAnimation(trans);
                contentLayout.startAnimation(set);
                // Also animate the target view
                TranslateAnimation trans2 = new TranslateAnimation(0,
                    anchorRight - (anchorRight - anchorLeft) / 2 - (targetRight - (targetRight - targetLeft) / 2),
                    0, anchorBottom - (anchorBottom - anchorTop) / 2 - (targetBottom - (targetBottom - targetTop) / 2));
                trans2.setDuration(400); trans2.setFillAfter(true);
                targetView.startAnimation(trans2);

                // Copied into a local so the listener uses the index of this run.
                int targetIndex = itemIndex;
                set.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation a) {}
                    public void onAnimationEnd(Animation a) {
                        // The first entry overwrites the target slot and is then removed: [A, B,
                        // C] with index 2 becomes [A, B, A], then [B, A].
                        ShortcutGridAdapter.recommNum.set(targetIndex, ShortcutGridAdapter.recommNum.get(0));
                        ShortcutGridAdapter.recommNum.remove(0);
                        Intent intent = new Intent(context.getPackageName() + AppConstants.ACTION_SUFFIX);
                        intent.putExtra("type", AppConstants.BROADCAST_TYPE);
                        context.sendBroadcast(intent);
                        mode = 0;
                        // Message 1 fully resets, clearing targetView, and refreshes the adapter
                        // so the grid shows the new order.
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                    public void onAnimationRepeat(Animation a) {}
                });
            }
        } else {
            // any other mode → cleanup
            mode = 0;
            overlayLayout.setBackgroundColor(Color.TRANSPARENT);
            resetAndRelease();
            // Without a passed title, the title bound by the last forward run is restored.
            TextView shownTitle = title != null ? title : titleView;
            if (shownTitle != null) shownTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * App popup: gear spinner → app icon → promo text.
     */
    public void showAppPopup(GaltenorAppInfo info, View anchor, boolean showFrame) {
        // anchorLocation, read below, is only set by measureAnchor inside bindAnchor, so this call
        // must come first.
        bindAnchor(anchor);
        AppState.recommendShowing = true;
        active = true;
        // The gear view is added first, so the other views draw on top of it; it is centered on
        // the anchor's center on screen.
        gearView = new GearLoadingView(context);
        gearView.setClickable(true);
        overlayLayout.addView(gearView);
        gearView.setCenter(anchorLocation[0] + (anchorRight - anchorLeft) / 2,
            anchorLocation[1] + (anchorBottom - anchorTop) / 2);

        // Gear animation ring
        ImageView gear = new ImageView(context);
        gear.setImageResource(R.drawable.gear_round);
        // The gear ring is 1.5 times open_app_gear_size and centered in the overlay.
        FrameLayout.LayoutParams gLp = new FrameLayout.LayoutParams(
            (int) (context.getResources().getDimension(R.dimen.open_app_gear_size) * 1.5),
            (int) (context.getResources().getDimension(R.dimen.open_app_gear_size) * 1.5));
        gLp.gravity = Gravity.CENTER;
        gear.setBackgroundColor(Color.TRANSPARENT);
        gear.setLayoutParams(gLp);
        overlayLayout.addView(gear);

        // App icon
        ImageView appIcon = new ImageView(context);
        // When getAppIcon is null, default_icon is passed instead; GameUtil.getIconBitmap also
        // gets the package name and uid.
        BitmapDrawable appDrawable = new BitmapDrawable(info.getAppIcon());
        Bitmap appIconBf = GameUtil.getIconBitmap(info.getAppIcon() == null
                ? (BitmapDrawable) context.getResources().getDrawable(R.drawable.default_icon) : appDrawable,
            info.getAppPackageName(), info.getUid());
        BitmapDrawable bmpDrawable = new BitmapDrawable(appIconBf);
        // setBackground exists only from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) appIcon.setBackground(bmpDrawable);
        else appIcon.setBackgroundDrawable(bmpDrawable);
        // Without a frame, icon_front is drawn over the icon background; with one, no foreground
        // image is set.
        if (!showFrame) appIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_front));
        else appIcon.setImageDrawable(null);

        FrameLayout.LayoutParams aLp = new FrameLayout.LayoutParams(
            (int) (context.getResources().getDimension(iconSizeRes) * 1.5),
            (int) (context.getResources().getDimension(iconSizeRes) * 1.5));
        aLp.gravity = Gravity.CENTER;
        appIcon.setLayoutParams(aLp);
        overlayLayout.addView(appIcon);

        // Start gear spin
        frameAnimation = (AnimationDrawable) gear.getDrawable();
        if (frameAnimation != null) frameAnimation.start();

        // Promo text
        TextView promTextView = new TextView(context);
        FrameLayout.LayoutParams pLp = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        pLp.gravity = Gravity.CENTER;
        // appIcon has not been laid out yet, so getHeight returns 0 and the top margin is 196 px.
        pLp.topMargin = appIcon.getHeight() + 196;
        promTextView.setLayoutParams(pLp);
        promTextView.setBackgroundColor(Color.TRANSPARENT);
        String promsg = info.getPromsg();
        // The text view is only added when there is a non-empty message.
        if (promsg != null && promsg.length() > 0) {
            promTextView.setText(promsg);
            promTextView.setTextSize(15);
            promTextView.setTextColor(context.getResources().getColor(R.color.app_text_color_white));
            overlayLayout.addView(promTextView);
        }
    }

    /** Variant that shows the promo image from the proic file when it exists, else the gear and icon. */
    public void showAppPopupWithIcon(GaltenorAppInfo info, Context c, View anchor) {
        // gear and appIcon are built here but only added to the overlay when no promo image file
        // is found.
        bindAnchor(anchor);
        AppState.recommendShowing = true;
        active = true;
        gearView = new GearLoadingView(context);
        gearView.setClickable(true);
        overlayLayout.addView(gearView);
        gearView.setCenter(anchorLocation[0] + (anchorRight - anchorLeft) / 2,
            anchorLocation[1] + (anchorBottom - anchorTop) / 2);

        ImageView gear = new ImageView(context);
        gear.setImageResource(R.drawable.gear_round);
        FrameLayout.LayoutParams gLp = new FrameLayout.LayoutParams(
            (int) (context.getResources().getDimension(R.dimen.open_app_gear_size) * 1.5),
            (int) (context.getResources().getDimension(R.dimen.open_app_gear_size) * 1.5));
        gLp.gravity = Gravity.CENTER;
        gear.setBackgroundColor(Color.TRANSPARENT);
        gear.setLayoutParams(gLp);

        ImageView appIcon = new ImageView(context);
        BitmapDrawable appDrawable = new BitmapDrawable(info.getAppIcon());
        Bitmap appIconBf = GameUtil.getIconBitmap(info.getAppIcon() == null
                ? (BitmapDrawable) context.getResources().getDrawable(R.drawable.default_icon) : appDrawable,
            info.getAppPackageName(), info.getUid());
        BitmapDrawable bmpDrawable = new BitmapDrawable(appIconBf);
        if (Build.VERSION.SDK_INT >= 16) appIcon.setBackground(bmpDrawable);
        else appIcon.setBackgroundDrawable(bmpDrawable);
        appIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_front));

        FrameLayout.LayoutParams aLp = new FrameLayout.LayoutParams(
            (int) (context.getResources().getDimension(iconSizeRes) * 1.5),
            (int) (context.getResources().getDimension(iconSizeRes) * 1.5));
        aLp.gravity = Gravity.CENTER;
        appIcon.setLayoutParams(aLp);

        // Promo image from proic field
        ImageView promImage = new ImageView(context);
        promImage.setScaleType(ScaleType.CENTER);
        promImage.setBackgroundColor(Color.TRANSPARENT);
        int dp200 = DensityUtil.dp2px(c, 200);
        FrameLayout.LayoutParams imLp = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, dp200);
        // Fills the width, is 200 dp tall and has a 120 px bottom margin, centered.
        imLp.gravity = Gravity.CENTER; imLp.setMargins(0, 0, 0, 120);
        promImage.setLayoutParams(imLp);

        String proic = info.getProic();
        // With proic "img/p1.png" the path becomes the storage root + "/proic/p1.png"; with no
        // slash, "/" + proic is appended; with no proic it stays the directory, which
        // decodeBitmapFile rejects because it is not a regular file.
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/proic";
        if (proic != null && proic.length() > 0) {
            if (proic.lastIndexOf("/") >= 0) filePath += proic.substring(proic.lastIndexOf("/"));
            else filePath = filePath + "/" + proic;
        }

        // Each decodeBitmapFile call reads and decodes the file again; this one only tests that
        // decoding works.
        if (decodeBitmapFile(filePath) != null) {
            double dp = imLp.height;
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            double wdp = dm.widthPixels;
            Bitmap bf = decodeBitmapFile(filePath);
            // Stretched to the screen width and 200 dp height, with no regard for aspect ratio.
            promImage.setImageBitmap(scaleBitmap(bf, wdp, dp));
            overlayLayout.addView(promImage);
        } else {
            overlayLayout.addView(gear);
            overlayLayout.addView(appIcon);
        }

        // The gear animation starts even when the gear was not added because a promo image is
        // shown.
        frameAnimation = (AnimationDrawable) gear.getDrawable();
        if (frameAnimation != null) frameAnimation.start();

        MarqueeTextView promTextView = new MarqueeTextView(context);
        FrameLayout.LayoutParams pLp = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (decodeBitmapFile(filePath) != null) {
            // promImage is not laid out yet, so the margin is 260 px; the text scrolls as a
            // single-line marquee, and -1 makes it repeat without end.
            pLp.gravity = Gravity.CENTER; pLp.topMargin = promImage.getHeight() + 260;
            pLp.leftMargin = 20; pLp.rightMargin = 20;
            promTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            promTextView.setSingleLine(true);
            promTextView.setFocusableInTouchMode(true);
            promTextView.setFocusable(true);
            promTextView.setMarqueeRepeatLimit(-1);
            promTextView.setHorizontallyScrolling(true);
        } else { pLp.gravity = Gravity.CENTER; pLp.topMargin = appIcon.getHeight() + 196; }
        promTextView.setLayoutParams(pLp);
        promTextView.setBackgroundColor(Color.TRANSPARENT);
        String promsg = info.getPromsg();
        if (promsg != null && promsg.length() > 0) {
            promTextView.setText(promsg);
            promTextView.setTextSize(15);
            promTextView.setTextColor(context.getResources().getColor(R.color.app_text_color_white));
            overlayLayout.addView(promTextView);
        }
    }

    /**
     * Only builds an overlay when none exists; it fills the root view with a transparent
     * background.
     */
    private void ensureOverlay(View anchor) {
        if (overlayLayout == null) {
            overlayLayout = new FrameLayout(context);
            overlayLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            overlayLayout.setBackgroundColor(Color.TRANSPARENT);
            ((ViewGroup) anchor.getRootView()).addView(overlayLayout);
        }
    }

    /**
     * The overlay is dimmed with 0x99 alpha black, and the content layer is added as its first
     * child, which clearOverlay relies on.
     */
    private void ensureLayers(View anchor) {
        if (overlayLayout == null) {
            overlayLayout = new FrameLayout(context);
            overlayLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            overlayLayout.setBackgroundColor(0x99000000);
            ((ViewGroup) anchor.getRootView()).addView(overlayLayout);
        }
        if (contentLayout == null) {
            contentLayout = new RelativeLayout(context);
            contentLayout.setBackgroundColor(Color.TRANSPARENT);
            overlayLayout.addView(contentLayout);
        }
    }

    /**
     * Must run after anchorView is set and before any animation reads anchorLocation or
     * iconSizeRes.
     */
    public void measureAnchor() {
        anchorLeft = anchorView.getLeft();
        anchorRight = anchorView.getRight();
        anchorTop = anchorView.getTop();
        anchorBottom = anchorView.getBottom();
        anchorLocation = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);
        // Root size is its right minus left and bottom minus top, in pixels.
        rootWidth = anchorView.getRootView().getRight() - anchorView.getRootView().getLeft();
        rootHeight = anchorView.getRootView().getBottom() - anchorView.getRootView().getTop();
        iconSizeRes = R.dimen.main_app_icon_size;
    }

    /** Empties the overlay and takes it off the root it was added to. */
    private void detachOverlay() {
        // Does nothing when no overlay exists, so calling it twice is harmless.
        if (overlayLayout == null) return;
        overlayLayout.removeAllViews();
        if (overlayLayout.getParent() instanceof ViewGroup) ((ViewGroup) overlayLayout.getParent()).removeView(overlayLayout);
    }

    /**
     * Same as the other resets except targetView is kept; the overlay is emptied and detached from
     * the root.
     */
    public void resetState() {
        suspended = false;
        anchorView = null;
        if (iconView != null) { iconView.setVisibility(View.GONE); iconView = null; }
        stopAnimation();
        AppState.recommendShowing = false;
        firstShow = false;
        detachOverlay();
        // With both layers null, the next ensureOverlay or ensureLayers builds fresh ones.
        contentLayout = null;
        overlayLayout = null;
        active = false;
    }

    /**
     * Only stops the last stored frame animation; a null one is skipped.
     */
    public void stopAnimation() {
        if (frameAnimation != null) {
            frameAnimation.stop();
        }
    }

    /**
     * Stops the gear view and resets through the handler after 100 ms.
     */
    public void dismissAfterDelay() {
        // Whether or not a gear view exists, the full reset runs 100 ms later through message 1.
        if (suspended) return;
        if (gearView != null) {
            gearView.stop();
            handler.sendEmptyMessageDelayed(1, 100);
        } else {
            handler.sendEmptyMessageDelayed(1, 100);
        }
    }

    /**
     * Only acts while a recommendation is marked showing, and resets at once rather than through
     * the handler.
     */
    public void dismissIfShowing(Context context) {
        if (suspended) return;
        if (AppState.recommendShowing) {
            if (gearView != null) {
                gearView.stop();
                resetWithTarget();
            } else {
                resetWithTarget();
            }
        }
    }

    /**
     * Same as resetState, but it also clears targetView so the next forward run resolves it again.
     */
    public void resetWithTarget() {
        suspended = false;
        anchorView = null;
        if (iconView != null) { iconView.setVisibility(View.GONE); iconView = null; }
        targetView = null;
        stopAnimation();
        AppState.recommendShowing = false;
        firstShow = false;
        detachOverlay();
        contentLayout = null;
        overlayLayout = null;
        active = false;
    }

    /**
     * Same body as resetWithTarget; message 1 calls it before refreshing the adapter.
     */
    public void resetAndRelease() {
        suspended = false;
        anchorView = null;
        if (iconView != null) { iconView.setVisibility(View.GONE); iconView = null; }
        targetView = null;
        stopAnimation();
        AppState.recommendShowing = false;
        firstShow = false;
        detachOverlay();
        contentLayout = null;
        overlayLayout = null;
        active = false;
    }

    /**
     * Returns null if the path is missing, is not a regular file, or cannot be decoded; any
     * exception from decoding is swallowed.
     */
    public static Bitmap decodeBitmapFile(String f) {
        Bitmap bf = null;
        File file = new File(f);
        if (file.exists() && file.isFile()) {
            try { bf = BitmapFactory.decodeFile(f); } catch (Exception e) {}
        }
        return bf;
    }

    /**
     * Scales width and height on their own: 400x200 to 1080x600 uses factors 2.7 and 3.0, and
     * filtering smooths the result.
     */
    public Bitmap scaleBitmap(Bitmap origin, double newWidth, double newHeight) {
        float width = origin.getWidth(), height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / width, (float) newHeight / height);
        return Bitmap.createBitmap(origin, 0, 0, (int) width, (int) height, matrix, true);
    }
}
