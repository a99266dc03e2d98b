/*
 * Gathers fifteen members of the main screen into final fields. Fourteen are views: the
 * coordinator, toolbar and title, a status bar view, a scroll view, two recycler views, two
 * ViewPollingLayout banners and a shake view, a progress bar, an entrance image, a RippleFab and a
 * fragment container. The fifteenth, emptyConatiner, is not a view but a nested ContainerBinding
 * for an included layout, and the subclass forwards its own invalidation and rebinding to it. The
 * constructor takes all fifteen in one fixed order that the subclass must match argument by
 * argument.
 */
package com.android.app.resource.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.content.avds.banner.view.ViewPollingLayout;
import com.quadatix.mirror.widget.RippleFab;

public abstract class MainActivityBinding extends ViewDataBinding {
    public final FrameLayout fragmentContainer;
    public final ViewPollingLayout bannerLayout;
    public final View bannerShake;
    /**
     * Typed as a binding, not a view; use its getRoot() when the included view itself is needed.
     */
    public final ContainerBinding emptyConatiner;
    public final ImageView entrance;
    public final RippleFab fab;
    public final CoordinatorLayout coordinator;
    public final RecyclerView gourdRecycler;
    public final ProgressBar loadingView;
    public final ScrollView mainScroller;
    public final RecyclerView recyclerView;
    public final TextView title;
    public final Toolbar toolbar;
    public final ViewPollingLayout viewPollingLayout;
    public final View viewStatusBar;

    protected MainActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
            FrameLayout fragmentContainer, ViewPollingLayout bannerLayout, View bannerShake,
            ContainerBinding emptyConatiner, ImageView entrance, RippleFab fab,
            CoordinatorLayout coordinator, RecyclerView gourdRecycler, ProgressBar loadingView,
            ScrollView mainScroller, RecyclerView recyclerView, TextView title, Toolbar toolbar,
            ViewPollingLayout viewPollingLayout, View viewStatusBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fragmentContainer = fragmentContainer;
        this.bannerLayout = bannerLayout;
        this.bannerShake = bannerShake;
        this.emptyConatiner = emptyConatiner;
        this.entrance = entrance;
        this.fab = fab;
        this.coordinator = coordinator;
        this.gourdRecycler = gourdRecycler;
        this.loadingView = loadingView;
        this.mainScroller = mainScroller;
        this.recyclerView = recyclerView;
        this.title = title;
        this.toolbar = toolbar;
        this.viewPollingLayout = viewPollingLayout;
        this.viewStatusBar = viewStatusBar;
    }
}
