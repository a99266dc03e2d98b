/*
 * Declares the base binding for a list screen. It holds final references to the screen's views,
 * each set once through the constructor, and a bindable ListViewModel that concrete subclasses
 * fill in through setViewModel.
 */
package com.android.app.resource.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quadatix.mirror.ListViewModel;
import com.quadatix.mirror.widget.RippleFab;

public abstract class ListBinding extends ViewDataBinding {
  // views
  public final FrameLayout frameContainer;
  public final ImageView ivBack;
  public final RippleFab fab;
  public final ProgressBar progressBar;
  public final RecyclerView recyclerView;
  public final TextView tvEmpty;
  public final Toolbar toolbar;

  // variables
  @Bindable
  protected ListViewModel viewModel;
  /**
   * localFieldCount goes straight to ViewDataBinding and must equal the number of observable slots
   * the subclass registers. The view arguments arrive already located and cast by the subclass.
   */
  protected ListBinding(Object bindingComponent, View root, int localFieldCount
      , FrameLayout frameContainer
      , ImageView ivBack
      , RippleFab fab
      , ProgressBar progressBar
      , RecyclerView recyclerView
      , TextView tvEmpty
      , Toolbar toolbar
      ) {
    super(bindingComponent, root, localFieldCount);
    this.frameContainer = frameContainer;
    this.ivBack = ivBack;
    this.fab = fab;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.tvEmpty = tvEmpty;
    this.toolbar = toolbar;
  }
  public abstract void setViewModel(ListViewModel viewModel);
}
