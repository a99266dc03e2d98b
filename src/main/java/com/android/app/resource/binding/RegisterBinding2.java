/*
 * Declares typed references to the views of a layout with three text inputs, labels, divider
 * lines, a check box image and several text views, with no bindable variable. RegisterBindingImpl
 * locates the views in the inflated layout and passes them to the constructor. The constructor
 * stores each one once in a public final field, so callers can reach the views directly.
 */
package com.android.app.resource.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.ViewDataBinding;

public abstract class RegisterBinding2 extends ViewDataBinding {
  public final Barrier barrier;

  public final ImageView checkBox;

  public final EditText etInputAccount;

  public final EditText etInputIdentifyCode;

  public final EditText etInputPassword;

  public final TextView identifyCode;

  public final TextView inputPassword;

  public final View line;

  public final View line2;

  public final View line3;

  public final ImageView switchEye;

  public final TextView textView2;

  public final TextView tvCancellationButton;

  public final TextView tvContent;

  public final TextView tvGetVerificationCode;

  public final TextView tvProtocol;

  public final TextView tvTitle;

  /**
   * Arguments are assigned by position, so a subclass must pass the views in this exact order.
   * _localFieldCount is handed to ViewDataBinding to size its observable slots.
   */
  protected RegisterBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier barrier, ImageView checkBox, EditText etInputAccount, EditText etInputIdentifyCode,
      EditText etInputPassword, TextView identifyCode, TextView inputPassword, View line,
      View line2, View line3, ImageView switchEye, TextView textView2, TextView tvCancellationButton,
      TextView tvContent, TextView tvGetVerificationCode, TextView tvProtocol, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barrier = barrier;
    this.checkBox = checkBox;
    this.etInputAccount = etInputAccount;
    this.etInputIdentifyCode = etInputIdentifyCode;
    this.etInputPassword = etInputPassword;
    this.identifyCode = identifyCode;
    this.inputPassword = inputPassword;
    this.line = line;
    this.line2 = line2;
    this.line3 = line3;
    this.switchEye = switchEye;
    this.textView2 = textView2;
    this.tvCancellationButton = tvCancellationButton;
    this.tvContent = tvContent;
    this.tvGetVerificationCode = tvGetVerificationCode;
    this.tvProtocol = tvProtocol;
    this.tvTitle = tvTitle;
  }
}
