/*
 * Binds a registration screen to a RegisterViewModel. Three edit texts stay in two-way sync with
 * observable strings, observable booleans drive view visibility and selection, a label and a
 * header receive text, and two text views forward clicks to the model. Eleven registration slots,
 * 0 to 9 for the model's observable fields and 10 for the model itself, each own one dirty bit
 * from 0x1 to 0x400, and bit 0x800 marks a full bind. Setters and onFieldChange only set bits and
 * request a rebind; executeBindings snapshots and clears the bits, re-reads only the dirty fields
 * and updates the matching views.
 */
package com.android.app.resource.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.android.app.resource.R;
import com.welrilio.wfx.launch.RegisterViewModel;

public class RegisterBinding extends RegisterBindingBase {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Ties eleven layout ids to slots 10 to 20 of the bindings array; slots 0 to 9 come from binding
   * tags, so mapBindings is asked for 21 slots in all.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.barrier, 10);
    sViewsWithIds.put(R.id.textView2, 11);
    sViewsWithIds.put(R.id.line, 12);
    sViewsWithIds.put(R.id.hint_register, 13);
    sViewsWithIds.put(R.id.identify_code, 14);
    sViewsWithIds.put(R.id.tv_get_verification_code, 15);
    sViewsWithIds.put(R.id.line2, 16);
    sViewsWithIds.put(R.id.input_password, 17);
    sViewsWithIds.put(R.id.switch_eye, 18);
    sViewsWithIds.put(R.id.line3, 19);
    sViewsWithIds.put(R.id.tv_protocol, 20);
  }

  // views
  private final ConstraintLayout rootLayout;
  /**
   * Both click listeners are created on first use in executeBindings and then reused, with only
   * their model replaced on each refresh.
   */
  private RegisterFirstClickListener firstClickListener;
  private RegisterSecondClickListener secondClickListener;
  // listeners

  private InverseBindingListener phoneListener = new InverseBindingListener() {
      // Runs after each etPhone edit through its text watcher and writes the text back to the
      // model. The write is skipped while the model or the target field is null, so edits made
      // before a model is set are not stored.
      @Override
      public void onChange() {
        // Inverse of viewModel.hint()
        //         is viewModel.hint().set(inVal)
        ObservableField<java.lang.String> viewModelHint = null;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        RegisterViewModel viewModel = mViewModel;
        java.lang.String inVal = TextViewBindingAdapter.getTextString(etPhone);



        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


          // viewModel.hint()
          viewModelHint = viewModel.hint();

          if (viewModelHint != null) {
            viewModelHint.set((java.lang.String) inVal);
          }
        }
      }
  };

  private InverseBindingListener codeListener = new InverseBindingListener() {
      // Same pattern for etCode. Writing the observable fires onChangeCode, which sets bit 0x4;
      // the next pass then writes the stored value back into etCode, and
      // TextViewBindingAdapter.setText leaves the view alone when the text is unchanged, which
      // ends the round trip.
      @Override
      public void onChange() {
        // Inverse of viewModel.code()
        //         is viewModel.code().set(inVal)
        ObservableField<java.lang.String> viewModelCode = null;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        RegisterViewModel viewModel = mViewModel;
        java.lang.String inVal = TextViewBindingAdapter.getTextString(etCode);



        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


          // viewModel.code()
          viewModelCode = viewModel.code();

          if (viewModelCode != null) {
            viewModelCode.set((java.lang.String) inVal);
          }
        }
      }
  };
  private InverseBindingListener passwordListener = new InverseBindingListener() {
      // Same pattern for etPassword, again skipped while the model or its field is null.
      @Override
      public void onChange() {
        // Inverse of viewModel.phone()
        //         is viewModel.phone().set(inVal)
        ObservableField<java.lang.String> viewModelPhone = null;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        RegisterViewModel viewModel = mViewModel;
        java.lang.String inVal = TextViewBindingAdapter.getTextString(etPassword);



        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


          // viewModel.phone()
          viewModelPhone = viewModel.phone();

          if (viewModelPhone != null) {
            viewModelPhone.set((java.lang.String) inVal);
          }
        }
      }
  };
  /**
   * Every bit is set until the constructor's invalidateAll replaces the value with 0x800.
   */
  private long mDirtyFlags = -1L;

  public RegisterBinding(DataBindingComponent bindingComponent, View root) {
    // 21 slots: 0 to 9 come from binding tags and 10 to 20 from sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
  }
  private RegisterBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The local field count of 11 matches registration slots 0 to 10. Arguments are picked by slot
    // and cast, and they must follow RegisterBindingBase's constructor parameter order, which
    // differs from its field declaration order.
    super(bindingComponent, root, 11
        , (Barrier) bindings[10]
        , (TextView) bindings[9]
        , (ImageView) bindings[7]
        , (EditText) bindings[1]
        , (EditText) bindings[3]
        , (EditText) bindings[5]
        , (TextView) bindings[6]
        , (Group) bindings[2]
        , (Group) bindings[4]
        , (TextView) bindings[13]
        , (TextView) bindings[14]
        , (TextView) bindings[17]
        , (View) bindings[12]
        , (View) bindings[16]
        , (View) bindings[19]
        , (TextView) bindings[8]
        , (ImageView) bindings[18]
        , (TextView) bindings[11]
        , (TextView) bindings[15]
        , (TextView) bindings[20]
        );
    // Clears the tags that located slots 0 to 9; the views found by id in slots 10 to 20 are not
    // touched.
    this.tvHeader.setTag(null);
    this.ivLogo.setTag(null);
    this.etPhone.setTag(null);
    this.etCode.setTag(null);
    this.etPassword.setTag(null);
    this.tvLoginHint.setTag(null);
    this.groupPhone.setTag(null);
    this.groupPassword.setTag(null);
    this.tvAction.setTag(null);
    // Slot 0 is the layout's root view, which this class holds itself rather than through the base
    // class.
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x800 alone forces a full pass, because every block mask in executeBindings includes
        // it.
        mDirtyFlags = 0x800L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any set bit, including a field change still waiting for its pass, counts as pending.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
    // Accepts only variable id 6; other ids return false and change nothing.
    if (6 == variableId) {
      setViewModel((RegisterViewModel) variable);
    }
    else {
      variableSet = false;
    }
        return variableSet;
  }

  @Override
  public void setViewModel(RegisterViewModel ViewModel) {
    // Slot 10 observes the model itself. After the swap, bit 0x400 makes every block re-read,
    // since each mask in executeBindings includes it.
    updateRegistration(10, ViewModel);
    this.mViewModel = ViewModel;
    synchronized(this) {
        mDirtyFlags |= 0x400L;
    }
    // Uses the same id 6 that setVariable accepts.
    notifyPropertyChanged(6);
    // requestRebind schedules executeBindings rather than running it, so bits set by several calls
    // before the pass are handled together.
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The slots are 0 eyeVisible, 1 phone, 2 code, 3 password, 4 hint, 5 nextEnabled, 6 selected,
    // 7 label, 8 titleVisible, 9 agreeVisible and 10 the model. The handler for slot n sets bit 1
    // << n; for example, label in slot 7 sets 0x80.
    switch (localFieldId) {
      case 0 :
        return onChangeEyeVisible((ObservableBoolean) object, fieldId);
      case 1 :
        return onChangePhone((ObservableField<java.lang.String>) object, fieldId);
      case 2 :
        return onChangeCode((ObservableField<java.lang.String>) object, fieldId);
      case 3 :
        return onChangePassword((ObservableField<java.lang.String>) object, fieldId);
      case 4 :
        return onChangeHint((ObservableField<java.lang.String>) object, fieldId);
      case 5 :
        return onChangeNextEnabled((ObservableBoolean) object, fieldId);
      case 6 :
        return onChangeSelected((ObservableBoolean) object, fieldId);
      case 7 :
        return onChangeLabel((ObservableField<java.lang.String>) object, fieldId);
      case 8 :
        return onChangeTitleVisible((ObservableBoolean) object, fieldId);
      case 9 :
        return onChangeAgreeVisible((ObservableBoolean) object, fieldId);
      case 10 :
        return onChangeViewModel((RegisterViewModel) object, fieldId);
    }
    return false;
  }
  private boolean onChangeEyeVisible(ObservableBoolean ViewModelEyeVisible, int fieldId) {
    // Only field id 0 marks the bit; returning true lets ViewDataBinding schedule a rebind, and
    // any other id returns false. Every handler below has this shape.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangePhone(ObservableField<java.lang.String> ViewModelPhone, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeCode(ObservableField<java.lang.String> ViewModelCode, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangePassword(ObservableField<java.lang.String> ViewModelPassword, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeHint(ObservableField<java.lang.String> ViewModelHint, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeNextEnabled(ObservableBoolean ViewModelNextEnabled, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeSelected(ObservableBoolean ViewModelSelected, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x40L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeLabel(ObservableField<java.lang.String> ViewModelLabel, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x80L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeTitleVisible(ObservableBoolean ViewModelTitleVisible, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x100L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeAgreeVisible(ObservableBoolean ViewModelAgreeVisible, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x200L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModel(RegisterViewModel ViewModel, int fieldId) {
    // A whole-model notification sets 0x400, the same bit setViewModel uses, so all views refresh.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x400L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Snapshot and clear under the lock, so a change arriving mid-pass sets fresh bits for
      // another pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Read once, so every block in this pass sees the same model even if setViewModel runs
    // concurrently.
    RegisterViewModel viewModel = mViewModel;
    java.lang.String viewModelPasswordGetValue = null;
    java.lang.String viewModelHintGetValue = null;
    java.lang.String viewModelPhoneGetValue = null;
        int viewModelAgreeVisibleGetValueType = 0;
        boolean viewModelEyeVisibleGet = false;
        java.lang.String viewModelCodeGetValue = null;
    java.lang.String viewModelLabelGetValue = null;
    int viewModelTitleVisibleGetValueType = 0;
    RegisterFirstClickListener viewModelRegisterFirstClickListenerAndroidViewViewOnClickListener = null;
        int ViewModelEyeVisibleViewSetVisibleVISIBLEGone = 0;
        int viewModelNextEnabledGetValueInt8 = 0;
        boolean viewModelSelectedGet = false;
        boolean viewModelNextEnabledGetValueType = false;
        boolean viewModelTitleVisibleGet = false;
    RegisterSecondClickListener viewModelRegisterSecondClickListenerAndroidViewViewOnClickListener = null;
    ObservableBoolean viewModelAgreeVisible = null;
        boolean viewModelAgreeVisibleGet = false;
    ObservableBoolean viewModelEyeVisible = null;
    ObservableBoolean viewModelNextEnabled = null;
    ObservableField<java.lang.String> viewModelLabel = null;
    ObservableBoolean viewModelSelected = null;
    ObservableBoolean viewModelTitleVisible = null;
    ObservableField<java.lang.String> viewModelPhone = null;
    ObservableField<java.lang.String> viewModelCode = null;
    ObservableField<java.lang.String> viewModelPassword = null;
    ObservableField<java.lang.String> viewModelHint = null;

    // 0xfff covers bits 0x1 through 0x800; with none of them set, no model reads happen.
    if ((dirtyFlags & 0xfffL) != 0) {



            // Each block tests its own bit plus 0xc00, so it also runs for a new model or a full
            // bind. For example, if only code() changed, dirtyFlags is 0x4: just the 0xc04 block
            // re-reads, and only etCode is rewritten.
            if ((dirtyFlags & 0xc01L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.eyeVisible()
                        viewModelEyeVisible = viewModel.eyeVisible();
                    }
                    // Re-registering the slot on every pass follows whatever observable the
                    // current model returns, and passes null when there is no model; each block
                    // below does the same for its own slot.
                    updateRegistration(0, viewModelEyeVisible);

                    if (viewModelEyeVisible != null) {
                        // read viewModel.eyeVisible().get()
                        viewModelEyeVisibleGet = viewModelEyeVisible.get();
                    }
                if((dirtyFlags & 0xc01L) != 0) {
                    if(viewModelEyeVisibleGet) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }


                    // read viewModel.eyeVisible().get() ? View.VISIBLE : View.GONE
                    ViewModelEyeVisibleViewSetVisibleVISIBLEGone = ((viewModelEyeVisibleGet) ? (View.VISIBLE) : (View.GONE));
            }
            // The string blocks leave their value null when the model or field is missing, and
            // that null is then written to the view.
            if ((dirtyFlags & 0xc02L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.phone()
                        viewModelPhone = viewModel.phone();
                    }
                    updateRegistration(1, viewModelPhone);

                    if (viewModelPhone != null) {
                        // read viewModel.phone().get()
                        viewModelPhoneGetValue = viewModelPhone.get();
                    }
            }
            if ((dirtyFlags & 0xc04L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.code()
                        viewModelCode = viewModel.code();
                    }
                    updateRegistration(2, viewModelCode);

                    if (viewModelCode != null) {
                        // read viewModel.code().get()
                        viewModelCodeGetValue = viewModelCode.get();
                    }
            }
            if ((dirtyFlags & 0xc08L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.password()
                        viewModelPassword = viewModel.password();
                    }
                    updateRegistration(3, viewModelPassword);

                    if (viewModelPassword != null) {
                        // read viewModel.password().get()
                        viewModelPasswordGetValue = viewModelPassword.get();
                    }
            }
            if ((dirtyFlags & 0xc10L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.hint()
                        viewModelHint = viewModel.hint();
                    }
                    updateRegistration(4, viewModelHint);

                    if (viewModelHint != null) {
                        // read viewModel.hint().get()
                        viewModelHintGetValue = viewModelHint.get();
                    }
            }
            // A missing model or field leaves the boolean false, which maps to GONE, so the view
            // is removed from layout rather than just hidden. The eyeVisible, titleVisible and
            // agreeVisible blocks map the same way.
            if ((dirtyFlags & 0xc20L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.nextEnabled()
                        viewModelNextEnabled = viewModel.nextEnabled();
                    }
                    updateRegistration(5, viewModelNextEnabled);

                    if (viewModelNextEnabled != null) {
                        // read viewModel.nextEnabled().get()
                        viewModelNextEnabledGetValueType = viewModelNextEnabled.get();
                    }
                if((dirtyFlags & 0xc20L) != 0) {
                    if(viewModelNextEnabledGetValueType) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }


                    // read viewModel.nextEnabled().get() ? View.VISIBLE : View.GONE
                    viewModelNextEnabledGetValueInt8 = ((viewModelNextEnabledGetValueType) ? (View.VISIBLE) : (View.GONE));
            }
            // selected also defaults to false without a model, so ivLogo ends up deselected.
            if ((dirtyFlags & 0xc40L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.selected()
                        viewModelSelected = viewModel.selected();
                    }
                    updateRegistration(6, viewModelSelected);

                    if (viewModelSelected != null) {
                        // read viewModel.selected().get()
                        viewModelSelectedGet = viewModelSelected.get();
                    }
            }
            if ((dirtyFlags & 0xc80L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.label()
                        viewModelLabel = viewModel.label();
                    }
                    updateRegistration(7, viewModelLabel);

                    if (viewModelLabel != null) {
                        // read viewModel.label().get()
                        viewModelLabelGetValue = viewModelLabel.get();
                    }
            }
            // Only a new model or a full bind refreshes the click listeners. With no model both
            // locals stay null, and the later setOnClickListener calls clear the listeners.
            if ((dirtyFlags & 0xc00L) != 0) {



                    if (viewModel != null) {
                        // read (viewModel) != (null) ? viewModel.onFirstClick() : null
                        viewModelRegisterFirstClickListenerAndroidViewViewOnClickListener = ((firstClickListener == null) ? (firstClickListener = new RegisterFirstClickListener()) : firstClickListener).setValue(viewModel);
                        // read (viewModel) != (null) ? viewModel.onSecondClick() : null
                        viewModelRegisterSecondClickListenerAndroidViewViewOnClickListener = ((secondClickListener == null) ? (secondClickListener = new RegisterSecondClickListener()) : secondClickListener).setValue(viewModel);
                    }
            }
        // Mask 0xd00 is 0xc00 plus titleVisible's own bit 0x100, the same scheme as the blocks
        // above.
        if ((dirtyFlags & 0xd00L) != 0) {

                if (viewModel != null) {
                    // read viewModel.titleVisible()
                    viewModelTitleVisible = viewModel.titleVisible();
                }
                updateRegistration(8, viewModelTitleVisible);

                if (viewModelTitleVisible != null) {
                    // read viewModel.titleVisible().get()
                    viewModelTitleVisibleGet = viewModelTitleVisible.get();
                }
            if((dirtyFlags & 0xd00L) != 0) {
                if(viewModelTitleVisibleGet) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }


                // read viewModel.titleVisible().get() ? View.VISIBLE : View.GONE
                viewModelTitleVisibleGetValueType = ((viewModelTitleVisibleGet) ? (View.VISIBLE) : (View.GONE));
        }
        // Mask 0xe00 is 0xc00 plus agreeVisible's bit 0x200.
        if ((dirtyFlags & 0xe00L) != 0) {

                if (viewModel != null) {
                    // read viewModel.agreeVisible()
                    viewModelAgreeVisible = viewModel.agreeVisible();
                }
                updateRegistration(9, viewModelAgreeVisible);

                if (viewModelAgreeVisible != null) {
                    // read viewModel.agreeVisible().get()
                    viewModelAgreeVisibleGet = viewModelAgreeVisible.get();
                }
            if((dirtyFlags & 0xe00L) != 0) {
                if(viewModelAgreeVisibleGet) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }


                // read viewModel.agreeVisible().get() ? View.VISIBLE : View.GONE
                viewModelAgreeVisibleGetValueType = ((viewModelAgreeVisibleGet) ? (View.VISIBLE) : (View.GONE));
        }
    }
    // Both views get their listeners in the same step, because both depend only on the model.
    if ((dirtyFlags & 0xc00L) != 0) {

        this.tvHeader.setOnClickListener(viewModelRegisterFirstClickListenerAndroidViewViewOnClickListener);
        this.tvLoginHint.setOnClickListener(viewModelRegisterSecondClickListenerAndroidViewViewOnClickListener);
    }
    if ((dirtyFlags & 0xc08L) != 0) {

        TextViewBindingAdapter.setText(this.tvHeader, viewModelPasswordGetValue);
    }
    // tvHeader's visibility follows agreeVisible and is GONE when no model is set.
    if ((dirtyFlags & 0xe00L) != 0) {

        this.tvHeader.setVisibility(viewModelAgreeVisibleGetValueType);
    }
    // The selected state changes only with bit 0x40 or a model or full-bind change.
    if ((dirtyFlags & 0xc40L) != 0) {

        this.ivLogo.setSelected(viewModelSelectedGet);
    }
    if ((dirtyFlags & 0xc10L) != 0) {

        TextViewBindingAdapter.setText(this.etPhone, viewModelHintGetValue);
    }
    // Watchers are attached only on a full bind. Their listeners read mViewModel at edit time, so
    // swapping the model later needs no new watchers.
    if ((dirtyFlags & 0x800L) != 0) {

        TextViewBindingAdapter.setTextWatcher(this.etPhone, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, phoneListener);
        TextViewBindingAdapter.setTextWatcher(this.etCode, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, codeListener);
        TextViewBindingAdapter.setTextWatcher(this.etPassword, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, passwordListener);
    }
    if ((dirtyFlags & 0xc04L) != 0) {

        TextViewBindingAdapter.setText(this.etCode, viewModelCodeGetValue);
    }
    if ((dirtyFlags & 0xc02L) != 0) {

        TextViewBindingAdapter.setText(this.etPassword, viewModelPhoneGetValue);
    }
    if ((dirtyFlags & 0xc20L) != 0) {

        this.tvLoginHint.setVisibility(viewModelNextEnabledGetValueInt8);
    }
    // Setting visibility on a ConstraintLayout Group applies it to the group's referenced views.
    if ((dirtyFlags & 0xd00L) != 0) {

        this.groupPhone.setVisibility(viewModelTitleVisibleGetValueType);
    }
    // Driven by eyeVisible under mask 0xc01: VISIBLE when true, GONE otherwise.
    if ((dirtyFlags & 0xc01L) != 0) {

        this.groupPassword.setVisibility(ViewModelEyeVisibleViewSetVisibleVISIBLEGone);
    }
    if ((dirtyFlags & 0xc80L) != 0) {

        TextViewBindingAdapter.setText(this.tvAction, viewModelLabelGetValue);
    }
  }
  /**
   * Holds the current model and forwards clicks to onFirstClick. setValue returns null for a null
   * model, so its result can go straight to setOnClickListener.
   */
  public static class RegisterFirstClickListener implements View.OnClickListener{
    private RegisterViewModel value;
    public RegisterFirstClickListener setValue(RegisterViewModel value) {
        this.value = value;
        return value == null ? null : this;
    }
    @Override
    public void onClick(View arg0) {
        // value is non-null here, because executeBindings only calls setValue with a non-null
        // model before attaching this listener.
        this.value.onFirstClick(arg0);
    }
  }
  /**
   * Same scheme as the first listener, forwarding to onSecondClick; executeBindings attaches it to
   * tvLoginHint.
   */
  public static class RegisterSecondClickListener implements View.OnClickListener{
    private RegisterViewModel value;
    public RegisterSecondClickListener setValue(RegisterViewModel value) {
        this.value = value;
        return value == null ? null : this;
    }
    @Override
    public void onClick(View arg0) {
        this.value.onSecondClick(arg0);
    }
  }
}
