/*
 * Holds typed references to the views of a payment screen layout, plus a bindable VipViewModel
 * slot that a concrete subclass fills through setViewModel. The subclass locates the views and
 * passes them to the constructor. Each is stored once in a public final field and stays fixed for
 * the life of the binding, so callers reach the views directly instead of looking them up by id.
 */
package com.android.app.resource.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quadatix.mirror.personal.pay.VipViewModel;

public abstract class PayBinding extends ViewDataBinding {
  public final LinearLayout payLayout;

  public final ImageView closeImage;

  public final ImageView iconImage;

  public final TextView titleText;

  public final TextView nameText;

  public final TextView descText;

  public final View divider;

  public final TextView priceText;

  public final View divider2;

  public final RelativeLayout headerLayout;

  public final TextView tipsText;

  public final ScrollView scrollView;

  public final TextView vipText;

  public final ImageView logoImage;

  public final TextView payTitleText;

  public final TextView payTypeText;

  public final LinearLayoutCompat payTypeLayout;

  public final RecyclerView rvShop;

  public final RecyclerView rvVip;

  @Bindable
  protected VipViewModel mViewModel;

  /**
   * Each view argument is stored as is. _localFieldCount goes to ViewDataBinding and sets how many
   * observable slots the subclass may register.
   */
  protected PayBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout payLayout, ImageView closeImage, ImageView iconImage, TextView titleText,
      TextView nameText, TextView descText, View divider, TextView priceText, View divider2,
      RelativeLayout headerLayout, TextView tipsText, ScrollView scrollView, TextView vipText,
      ImageView logoImage, TextView payTitleText, TextView payTypeText,
      LinearLayoutCompat payTypeLayout, RecyclerView rvShop, RecyclerView rvVip) {
    super(_bindingComponent, _root, _localFieldCount);
    this.payLayout = payLayout;
    this.closeImage = closeImage;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.nameText = nameText;
    this.descText = descText;
    this.divider = divider;
    this.priceText = priceText;
    this.divider2 = divider2;
    this.headerLayout = headerLayout;
    this.tipsText = tipsText;
    this.scrollView = scrollView;
    this.vipText = vipText;
    this.logoImage = logoImage;
    this.payTitleText = payTitleText;
    this.payTypeText = payTypeText;
    this.payTypeLayout = payTypeLayout;
    this.rvShop = rvShop;
    this.rvVip = rvVip;
  }

  /**
   * Implemented by the subclass, which decides how a new view model is stored and pushed into the
   * views.
   */
  public abstract void setViewModel(VipViewModel viewModel);
}
