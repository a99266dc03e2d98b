/*
 * Declares the base binding for the registration layout. It holds final references to every view
 * the subclass finds, plus the bindable RegisterViewModel that subclasses read while binding. The
 * subclass passes already cast views and a local field count to the protected constructor, which
 * forwards the count to ViewDataBinding and stores each view once.
 */
package com.android.app.resource.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.welrilio.wfx.launch.RegisterViewModel;

public abstract class RegisterBindingBase extends ViewDataBinding {
  // views
  public final Barrier barrier;
  public final TextView hintRegister;
  public final TextView identifyCode;
  public final TextView inputPassword;
  public final View lineOne;
  public final View lineThree;
  public final View lineTwo;
  public final ImageView ivLogo;
  public final EditText etPhone;
  public final EditText etCode;
  public final EditText etPassword;
  public final TextView tvLoginHint;
  public final Group groupPhone;
  public final Group groupPassword;
  public final TextView tvHeader;
  public final ImageView ivSwitchEye;
  public final TextView tvAction;
  public final TextView tvGetVerificationCode;
  public final TextView tvTextView2;
  public final TextView tvProtocol;

  // variables
  @Bindable
  protected RegisterViewModel mViewModel;
  /**
   * The parameter order differs from the field declaration order; for example, tvHeader comes
   * second, and the line views come as lineOne, lineTwo, lineThree. Callers must follow this list,
   * since several views share a type and are told apart only by position.
   */
  protected RegisterBindingBase(Object bindingComponent, View root, int localFieldCount
      , Barrier barrier
      , TextView tvHeader
      , ImageView ivLogo
      , EditText etPhone
      , EditText etCode
      , EditText etPassword
      , TextView tvLoginHint
      , Group groupPhone
      , Group groupPassword
      , TextView hintRegister
      , TextView identifyCode
      , TextView inputPassword
      , View lineOne
      , View lineTwo
      , View lineThree
      , TextView tvAction
      , ImageView ivSwitchEye
      , TextView tvTextView2
      , TextView tvGetVerificationCode
      , TextView tvProtocol
      ) {
    super(bindingComponent, root, localFieldCount);
    this.barrier = barrier;
    this.tvHeader = tvHeader;
    this.ivLogo = ivLogo;
    this.etPhone = etPhone;
    this.etCode = etCode;
    this.etPassword = etPassword;
    this.tvLoginHint = tvLoginHint;
    this.groupPhone = groupPhone;
    this.groupPassword = groupPassword;
    this.hintRegister = hintRegister;
    this.identifyCode = identifyCode;
    this.inputPassword = inputPassword;
    this.lineOne = lineOne;
    this.lineTwo = lineTwo;
    this.lineThree = lineThree;
    this.tvAction = tvAction;
    this.ivSwitchEye = ivSwitchEye;
    this.tvTextView2 = tvTextView2;
    this.tvGetVerificationCode = tvGetVerificationCode;
    this.tvProtocol = tvProtocol;
  }
  /**
   * Implemented by the subclass, which also stores the model in mViewModel and requests a rebind.
   */
  public abstract void setViewModel(RegisterViewModel viewModel);
}
