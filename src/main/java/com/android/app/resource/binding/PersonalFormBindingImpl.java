/*
 * Keeps three EditText inputs in two-way sync with observable text fields of a PersonalViewModel2,
 * and routes clicks on tvSendCode to the model's onClick. Setting the model, or changing any of
 * its three ObservableField values, sets a bit in mDirtyFlags and requests a rebind.
 * executeBindings later takes those bits, rereads only the affected values and pushes them into
 * the views. In the other direction, a text watcher on each input copies typed text back into the
 * matching field, which marks that field dirty again.
 */
package com.android.app.resource.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.android.app.resource.R;
import com.quadatix.mirror.personal.PersonalViewModel2;

public class PersonalFormBindingImpl extends PersonalFormBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps layout ids to binding array indexes for views found by id. Indexes 1 to 4 (the three
   * inputs and tvSendCode) are not listed, so mapBindings finds them through their binding tags,
   * which the constructor later clears.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.barrier, 5);
    sViewsWithIds.put(R.id.textView2, 6);
    sViewsWithIds.put(R.id.line, 7);
    sViewsWithIds.put(R.id.identify_code, 8);
    sViewsWithIds.put(R.id.tv_get_verification_code, 9);
    sViewsWithIds.put(R.id.line2, 10);
    sViewsWithIds.put(R.id.input_password, 11);
    sViewsWithIds.put(R.id.switch_eye, 12);
    sViewsWithIds.put(R.id.line3, 13);
  }

  /**
   * Root ConstraintLayout at binding index 0; it is kept only so its tag can be cleared.
   */
  private final ConstraintLayout mboundView0;

  /**
   * Created on the first bind with a non-null model and reused afterwards, with setValue swapping
   * in the current model.
   */
  private PersonalClickListener mViewModelTvSendOnClickAndroidViewViewOnClickListener;

  /**
   * Runs on each text change in inputAccount and writes the text into viewModel.accountText; if
   * the model or that field is null, the typed text is dropped. The write fires slot 0, so the
   * next rebind pushes the same text back, which TextViewBindingAdapter.setText skips when it
   * already matches.
   */
  private androidx.databinding.InverseBindingListener inputAccountandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
    @Override
    public void onChange() {
      String m1Value = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputAccount);
      PersonalViewModel2 viewModel = mViewModel;
      boolean viewModelJavaLangObjectNull = false;

      viewModelJavaLangObjectNull = (viewModel) != (null);
      if (viewModelJavaLangObjectNull) {



        androidx.databinding.ObservableField<java.lang.String> viewModelAccountText = viewModel.getAccountText();
        boolean viewModelAccountTextJavaLangObjectNull = false;

        viewModelAccountTextJavaLangObjectNull = (viewModelAccountText) != (null);
        if (viewModelAccountTextJavaLangObjectNull) {




          viewModelAccountText.set((java.lang.String)(m1Value));
        }
      }
    }
  };
  /**
   * Same as the account listener, for inputIdentifyCode and viewModel.identifyCodeText, whose
   * change marks bit 0x8.
   */
  private androidx.databinding.InverseBindingListener inputIdentifyCodeandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
    @Override
    public void onChange() {
      String m1Value = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputIdentifyCode);
      PersonalViewModel2 viewModel = mViewModel;
      boolean viewModelJavaLangObjectNull = false;

      viewModelJavaLangObjectNull = (viewModel) != (null);
      if (viewModelJavaLangObjectNull) {



        androidx.databinding.ObservableField<java.lang.String> viewModelIdentifyCodeText = viewModel.getIdentifyCodeText();
        boolean viewModelIdentifyCodeTextJavaLangObjectNull = false;

        viewModelIdentifyCodeTextJavaLangObjectNull = (viewModelIdentifyCodeText) != (null);
        if (viewModelIdentifyCodeTextJavaLangObjectNull) {




          viewModelIdentifyCodeText.set((java.lang.String)(m1Value));
        }
      }
    }
  };
  /**
   * Same again for inputPassword and viewModel.passwordText, marking bit 0x4.
   */
  private androidx.databinding.InverseBindingListener inputPasswordandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
    @Override
    public void onChange() {
      String m1Value = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputPassword);
      PersonalViewModel2 viewModel = mViewModel;
      boolean viewModelJavaLangObjectNull = false;

      viewModelJavaLangObjectNull = (viewModel) != (null);
      if (viewModelJavaLangObjectNull) {



        androidx.databinding.ObservableField<java.lang.String> viewModelPasswordText = viewModel.getPasswordText();
        boolean viewModelPasswordTextJavaLangObjectNull = false;

        viewModelPasswordTextJavaLangObjectNull = (viewModelPasswordText) != (null);
        if (viewModelPasswordTextJavaLangObjectNull) {




          viewModelPasswordText.set((java.lang.String)(m1Value));
        }
      }
    }
  };
  // Dirty bits: 0x1 accountText, 0x2 viewModel, 0x4 passwordText, 0x8 identifyCodeText, 0x10 initial binding
  private long mDirtyFlags = -1L;

  /**
   * mapBindings walks the inflated tree into a 14-slot array (indexes 0 to 13), which the private
   * constructor unpacks by position.
   */
  public PersonalFormBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }
  private PersonalFormBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 4 reserves the four observable slots used by updateRegistration. The array indexes must
    // line up with sViewsWithIds and the view tags, or the casts fail or views land in the wrong
    // fields.
    super(bindingComponent, root, 4
        , (androidx.constraintlayout.widget.Barrier) bindings[5]
        , (android.widget.EditText) bindings[1]
        , (android.widget.EditText) bindings[2]
        , (android.widget.EditText) bindings[3]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[11]
        , (android.view.View) bindings[7]
        , (android.view.View) bindings[10]
        , (android.view.View) bindings[13]
        , (android.widget.TextView) bindings[4]
        , (android.widget.ImageView) bindings[12]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[9]
        );
    // The binding tags were needed only by mapBindings to find these views, so they are cleared
    // once the references are held.
    this.inputAccount.setTag(null);
    this.inputIdentifyCode.setTag(null);
    this.inputPassword.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.tvSendCode.setTag(null);
    setRootTag(root);
    // Forces a full first pass, so text, watchers and the click listener are all set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Replaces rather than ORs. 0x10 alone passes every mask in executeBindings, so all values
        // are reread and the watchers are reinstalled.
        mDirtyFlags = 0x10L;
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
    // Only id 6, the same id setViewModel announces through notifyPropertyChanged, is accepted.
    // Other ids return false, telling the caller the variable is not part of this layout.
    if (6 == variableId) {
      setViewModel((com.quadatix.mirror.personal.PersonalViewModel2) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(com.quadatix.mirror.personal.PersonalViewModel2 ViewModel) {
    // Registers the model in slot 1 so its own change events reach onChangeViewModel; a null model
    // drops the previous registration.
    updateRegistration(1, ViewModel);
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Bit 0x2 is part of every value mask, so a new model rereads all three fields and rebuilds
      // the click listener.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(6);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot ids come from the updateRegistration calls: 0 account text, 1 the model, 2 password
    // text, 3 identify code text. Any other slot is ignored.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelAccountText((androidx.databinding.ObservableField) object, fieldId);
      case 1 :
        return onChangeViewModel((com.quadatix.mirror.personal.PersonalViewModel2) object, fieldId);
      case 2 :
        return onChangeViewModelPasswordText((androidx.databinding.ObservableField) object, fieldId);
      case 3 :
        return onChangeViewModelIdentifyCodeText((androidx.databinding.ObservableField) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelAccountText(androidx.databinding.ObservableField<java.lang.String> ViewModelAccountText, int fieldId) {
    // Only fieldId 0 marks the bit. Returning true asks the runtime to rebind; returning false for
    // other ids skips the rebind.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModel(com.quadatix.mirror.personal.PersonalViewModel2 ViewModel, int fieldId) {
    // A change on the model itself with fieldId 0 rereads everything that depends on it, just as
    // setViewModel does.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelPasswordText(androidx.databinding.ObservableField<java.lang.String> ViewModelPasswordText, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelIdentifyCodeText(androidx.databinding.ObservableField<java.lang.String> ViewModelIdentifyCodeText, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Bits are taken and cleared under the lock, so a change arriving during this pass sets fresh
    // bits for the next pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    androidx.databinding.ObservableField<java.lang.String> viewModelAccountText = null;
    com.quadatix.mirror.personal.PersonalViewModel2 viewModel = mViewModel;
    java.lang.String viewModelAccountTextGet = null;
    androidx.databinding.ObservableField<java.lang.String> viewModelPasswordText = null;
    androidx.databinding.ObservableField<java.lang.String> viewModelIdentifyCodeText = null;
    PersonalClickListener androidxDatabindingViewDataBindingSafeUnboxViewModelTvSendOnClickAndroidViewViewOnClickListener = null;
    java.lang.String viewModelIdentifyCodeTextGet = null;
    java.lang.String viewModelPasswordTextGet = null;

    if ((dirtyFlags & 0x1fL) != 0) {



        // Example: if only passwordText changed, the flags are 0x4. Masks 0x13, 0x12 and 0x1a give
        // 0 while 0x16 gives 0x4, so only the password is reread and set into its input.
        if ((dirtyFlags & 0x13L) != 0) {

                if (viewModel != null) {
                    // read viewModel.accountText
                    viewModelAccountText = viewModel.getAccountText();
                }
                // Runs even when the field is null, so a field replaced or removed on the model
                // stops feeding this slot.
                updateRegistration(0, viewModelAccountText);

                if (viewModelAccountText != null) {
                    // read viewModel.accountText.get()
                    viewModelAccountTextGet = viewModelAccountText.get();
                }
        }
        // With no model, the local stays null and tvSendCode's click listener is cleared at the
        // end of the pass.
        if ((dirtyFlags & 0x12L) != 0) {

                if (viewModel != null) {
                    // read (viewModel::onClick)
                    androidxDatabindingViewDataBindingSafeUnboxViewModelTvSendOnClickAndroidViewViewOnClickListener = (((mViewModelTvSendOnClickAndroidViewViewOnClickListener == null) ? (mViewModelTvSendOnClickAndroidViewViewOnClickListener = new PersonalClickListener()) : mViewModelTvSendOnClickAndroidViewViewOnClickListener).setValue(viewModel));
                }
        }
        if ((dirtyFlags & 0x16L) != 0) {

                if (viewModel != null) {
                    // read viewModel.passwordText
                    viewModelPasswordText = viewModel.getPasswordText();
                }
                updateRegistration(2, viewModelPasswordText);

                if (viewModelPasswordText != null) {
                    // read viewModel.passwordText.get()
                    viewModelPasswordTextGet = viewModelPasswordText.get();
                }
        }
        if ((dirtyFlags & 0x1aL) != 0) {

                if (viewModel != null) {
                    // read viewModel.identifyCodeText
                    viewModelIdentifyCodeText = viewModel.getIdentifyCodeText();
                }
                updateRegistration(3, viewModelIdentifyCodeText);

                if (viewModelIdentifyCodeText != null) {
                    // read viewModel.identifyCodeText.get()
                    viewModelIdentifyCodeTextGet = viewModelIdentifyCodeText.get();
                }
        }
    }
    // A null value from a missing model or field is passed through, leaving the adapter to clear
    // the input.
    if ((dirtyFlags & 0x13L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputAccount, viewModelAccountTextGet);
    }
    // Watchers are attached only on a full invalidation, not on each value change; the adapter
    // replaces any watcher it set earlier rather than adding a second one.
    if ((dirtyFlags & 0x10L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputAccount, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, inputAccountandroidTextAttrChanged);
        androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputIdentifyCode, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, inputIdentifyCodeandroidTextAttrChanged);
        androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputPassword, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, inputPasswordandroidTextAttrChanged);
    }
    if ((dirtyFlags & 0x1aL) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputIdentifyCode, viewModelIdentifyCodeTextGet);
    }
    if ((dirtyFlags & 0x16L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputPassword, viewModelPasswordTextGet);
    }
    if ((dirtyFlags & 0x12L) != 0) {

        this.tvSendCode.setOnClickListener(androidxDatabindingViewDataBindingSafeUnboxViewModelTvSendOnClickAndroidViewViewOnClickListener);
    }
  }
  // Listener Stub Implementations
  public static class PersonalClickListener implements android.view.View.OnClickListener{
        /**
         * onClick uses this without a check; executeBindings attaches the listener only after
         * setValue with a non-null model.
         */
        private PersonalViewModel2 value;
        public PersonalClickListener setValue(PersonalViewModel2 value) {
            this.value = value;
            // Returning null for a null model lets the caller assign the result straight to the
            // view's listener.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClick(arg0);
        }
    }
}
