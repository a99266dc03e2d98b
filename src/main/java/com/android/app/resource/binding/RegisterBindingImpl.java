/*
 * Supplies the views for RegisterBinding2 from an inflated layout and performs no data binding of
 * its own. Each of the 17 field views is found by id through sViewsWithIds. The dirty flag only
 * records whether a first pass is still pending, and executeBindings clears it without touching
 * any view.
 */
package com.android.app.resource.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.android.app.resource.R;

public class RegisterBindingImpl extends RegisterBinding2 {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Ids map to indexes 1 to 17 of the binding array; index 0 is the root, read separately in the
   * constructor.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tv_title, 1);
    sViewsWithIds.put(R.id.barrier, 2);
    sViewsWithIds.put(R.id.textView2, 3);
    sViewsWithIds.put(R.id.et_input_account, 4);
    sViewsWithIds.put(R.id.line, 5);
    sViewsWithIds.put(R.id.tv_content, 6);
    sViewsWithIds.put(R.id.identify_code, 7);
    sViewsWithIds.put(R.id.et_input_identify_code, 8);
    sViewsWithIds.put(R.id.tv_get_verification_code, 9);
    sViewsWithIds.put(R.id.line2, 10);
    sViewsWithIds.put(R.id.input_password, 11);
    sViewsWithIds.put(R.id.et_input_password, 12);
    sViewsWithIds.put(R.id.switch_eye, 13);
    sViewsWithIds.put(R.id.line3, 14);
    sViewsWithIds.put(R.id.check_box, 15);
    sViewsWithIds.put(R.id.tv_protocol, 16);
    sViewsWithIds.put(R.id.tv_cancellation_button, 17);
  }

  private final ConstraintLayout mboundView0;

  /**
   * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x1.
   */
  private long mDirtyFlags = -1L;

  public RegisterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 18 is the array size: one slot for the root plus the 17 mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
  }
  private RegisterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 0 reserves no observable slots, so no field is ever registered and onFieldChange has
    // nothing to handle.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.Barrier) bindings[2]
        , (android.widget.ImageView) bindings[15]
        , (android.widget.EditText) bindings[4]
        , (android.widget.EditText) bindings[8]
        , (android.widget.EditText) bindings[12]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[11]
        , (android.view.View) bindings[5]
        , (android.view.View) bindings[10]
        , (android.view.View) bindings[14]
        , (android.widget.ImageView) bindings[13]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[17]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[16]
        , (android.widget.TextView) bindings[1]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // The single bit only makes hasPendingBindings report true until the next executeBindings
        // pass.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected void executeBindings() {
    // Nothing in the layout is bound to data, so a pass only resets the flags, after which
    // hasPendingBindings returns false.
    synchronized(this) {
        mDirtyFlags = 0x0L;
    }
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Empty because no observable slots exist; every call returns false and so triggers no rebind.
    switch (localFieldId) {
    }
    return false;
  }
}
