/*
 * Declares typed view references for a form with three text inputs and a bindable
 * PersonalViewModel2 slot. PersonalFormBindingImpl finds the views in the inflated layout and
 * passes them into the constructor. It also implements setViewModel, which wires the model's
 * observable text into the three inputs.
 */
package com.android.app.resource.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.quadatix.mirror.personal.PersonalViewModel2;

public abstract class PersonalFormBinding extends ViewDataBinding {
  public final Barrier barrier;

  public final EditText inputAccount;

  public final EditText inputIdentifyCode;

  public final EditText inputPassword;

  public final TextView keyIdentifyCode;

  public final TextView keyPassword;

  public final View line;

  public final View line2;

  public final View line3;

  public final TextView tvSendCode;

  public final ImageView switchEye;

  public final TextView textView2;

  public final TextView tvGetVerificationCode;

  /**
   * Read by PersonalFormBindingImpl when it rebinds and when an input's text changes. A null value
   * is allowed; the inputs are then left without model values.
   */
  @Bindable
  protected PersonalViewModel2 mViewModel;

  /**
   * Fields are assigned by argument position, so a subclass must pass the views in exactly this
   * sequence.
   */
  protected PersonalFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier barrier, EditText inputAccount, EditText inputIdentifyCode, EditText inputPassword,
      TextView keyIdentifyCode, TextView keyPassword, View line, View line2, View line3,
      TextView tvSendCode, ImageView switchEye, TextView textView2, TextView tvGetVerificationCode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barrier = barrier;
    this.inputAccount = inputAccount;
    this.inputIdentifyCode = inputIdentifyCode;
    this.inputPassword = inputPassword;
    this.keyIdentifyCode = keyIdentifyCode;
    this.keyPassword = keyPassword;
    this.line = line;
    this.line2 = line2;
    this.line3 = line3;
    this.tvSendCode = tvSendCode;
    this.switchEye = switchEye;
    this.textView2 = textView2;
    this.tvGetVerificationCode = tvGetVerificationCode;
  }

  public abstract void setViewModel(PersonalViewModel2 viewModel);
}
