/*
 * Binds a question form to a PersonalViewModel. The title and answer edit texts stay in two-way
 * sync with the model's observable strings, a total label shows the title's length, and the
 * confirm button forwards clicks to the model. Setters and observable callbacks only set bits in
 * mDirtyFlags and request a rebind; executeBindings later snapshots and clears those bits and
 * updates just the views whose bits are set. Registration slots 0, 1 and 2 (answer, title, model)
 * must agree between the updateRegistration calls and the onFieldChange switch.
 */
package com.android.app.resource.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.resource.R;
import com.quadatix.mirror.personal.PersonalViewModel;

public class QuestionBinding extends QuestionBindingBase {

  private static final ViewDataBinding.IncludedLayouts includes = null;

  /**
   * Maps two layout ids to slots 5 and 6 of the bindings array, after the five tagged views in
   * slots 0 to 4.
   */
  private static final SparseIntArray viewsWithIds;

  static {
    viewsWithIds = new SparseIntArray();
    viewsWithIds.put(R.id.recyclerQuestion, 5);
    viewsWithIds.put(R.id.total, 6);
  }

  // views
  private final EditText answerInput;
  private final ScrollView scrollView;
  /**
   * Created lazily by executeBindings and then reused across rebinds, with only its model swapped.
   */
  private QuestionClickListener callback;
  // listeners
  private InverseBindingListener titleListener = new InverseBindingListener() {
      // Runs when the title's text watcher reports an edit and copies the current text into
      // viewModel.title(). Nothing is written while either the model or its field is null.
      @Override
      public void onChange() {
        // Inverse of viewModel.title()
        //         is viewModel.title().set(inVal)
        ObservableField<java.lang.String> viewModelTitle = null;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        PersonalViewModel viewModel = mViewModel;
        java.lang.String inVal = TextViewBindingAdapter.getTextString(titleInput);

        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
          // viewModel.title()
          viewModelTitle = viewModel.title();

          if (viewModelTitle != null) {
            viewModelTitle.set((java.lang.String) inVal);
          }
        }
      }
  };
  /** Writes the answerInput text into viewModel.answer(). */
  private InverseBindingListener answerInputListener = new InverseBindingListener() {
      @Override
      public void onChange() {
        // Inverse of viewModel.answer()
        //         is viewModel.answer().set(inVal)
        ObservableField<java.lang.String> viewModelAnswer = null;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        PersonalViewModel viewModel = mViewModel;
        java.lang.String inVal = TextViewBindingAdapter.getTextString(answerInput);

        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
          // viewModel.answer()
          viewModelAnswer = viewModel.answer();

          if (viewModelAnswer != null) {
            viewModelAnswer.set((java.lang.String) inVal);
          }
        }
      }
  };
  /**
   * Starts with every bit set; the constructor's invalidateAll call then replaces it with 0x8, so
   * the first pass is a full bind.
   */
  private long mDirtyFlags = -1L;

  public QuestionBinding(DataBindingComponent bindingComponent,
      View root) {
    // Asks mapBindings for 7 slots: indices 0 to 4 come from binding tags in the layout, and 5 to
    // 6 come from viewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includes, viewsWithIds));
  }
  private QuestionBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The local field count of 3 matches registration slots 0 to 2. The cast arguments must follow
    // QuestionBindingBase's constructor order.
    super(bindingComponent, root, 3
        , (Button) bindings[4]
        , (EditText) bindings[1]
        , (TextView) bindings[2]
        , (RecyclerView) bindings[5]
        , (TextView) bindings[6]
        );
    // Clears the tags mapBindings used to locate these views, leaving each view's tag free.
    this.confirmButton.setTag(null);
    this.titleInput.setTag(null);
    this.totalText.setTag(null);
    this.scrollView = (ScrollView) bindings[0];
    this.scrollView.setTag(null);
    this.answerInput = (EditText) bindings[3];
    this.answerInput.setTag(null);
    setRootTag(root);
    // Queues the first full bind; until it runs, hasPendingBindings reports true.
    invalidateAll();
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
        // This overwrites rather than ORs, because bit 0x8 alone is enough: every mask tested in
        // executeBindings includes it.
        mDirtyFlags = 0x8L;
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
    // Only variable id 6 is accepted; any other id returns false and leaves the binding untouched.
    if (6 == variableId) {
      setViewModel((PersonalViewModel) variable);
    }
    else {
      variableSet = false;
    }
        return variableSet;
  }

  @Override
  public void setViewModel(PersonalViewModel ViewModel) {
    // Re-points slot 2 at the new model before storing it, so later change notifications come from
    // the current model.
    updateRegistration(2, ViewModel);
    this.mViewModel = ViewModel;
    synchronized(this) {
        // Bit 0x4 makes the next pass re-read the answer, the title and the click listener, since
        // masks 0xd, 0xe and 0xc all contain it.
        mDirtyFlags |= 0x4L;
    }
    // Uses the same id 6 that setVariable accepts.
    notifyPropertyChanged(6);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot given to updateRegistration: 0 is answer, 1 is title and 2 is the
    // model. Unknown slots return false.
    switch (localFieldId) {
      case 0 :
        return onChangeAnswer((ObservableField<java.lang.String>) object, fieldId);
      case 1 :
        return onChangeTitle((ObservableField<java.lang.String>) object, fieldId);
      case 2 :
        return onChangeViewModel((PersonalViewModel) object, fieldId);
    }
    return false;
  }
  private boolean onChangeAnswer(ObservableField<java.lang.String> ViewModelAnswer, int fieldId) {
    // Only field id 0 marks the bit; returning true lets ViewDataBinding schedule a rebind, and
    // other ids return false and trigger nothing.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeTitle(ObservableField<java.lang.String> ViewModelTitle, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  /**
   * A whole-model notification sets 0x4, the same bit setViewModel uses, so every dependent view
   * refreshes.
   */
  private boolean onChangeViewModel(PersonalViewModel ViewModel, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Snapshot and clear under the lock, so a change arriving while views are being updated sets
      // fresh bits and causes another pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String viewModelAnswerGetValue = null;
    java.lang.String viewModelTitleGetValue = null;
    QuestionClickListener viewModelQuestionClickListenerAndroidViewViewOnClickListener = null;
    ObservableField<java.lang.String> viewModelTitle1 = null;
    ObservableField<java.lang.String> viewModelAnswer1 = null;
    PersonalViewModel viewModel = mViewModel;
    java.lang.String viewModelTitleGetValueInt0 = null;

    if ((dirtyFlags & 0xfL) != 0) {



            // The answer block runs for 0x1 (answer changed), 0x4 (new model) or 0x8 (full bind).
            // Re-registering slot 0 each time follows whatever field the current model returns, or
            // passes null when there is no model.
            if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.answer()
                        viewModelAnswer1 = viewModel.answer();
                    }
                    updateRegistration(0, viewModelAnswer1);

                    if (viewModelAnswer1 != null) {
                        // read viewModel.answer().get()
                        viewModelAnswerGetValue = viewModelAnswer1.get();
                    }
            }
            // The title block uses mask 0xe. The total text is the title's length as a string, or
            // "0" when the title or model is null; for example, title "Hello" yields "5".
            if ((dirtyFlags & 0xeL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.title()
                        viewModelTitle1 = viewModel.title();
                    }
                    updateRegistration(1, viewModelTitle1);

                    if (viewModelTitle1 != null) {
                        // read viewModel.title().get()
                        viewModelTitleGetValue = viewModelTitle1.get();
                    }


                    // read String.valueOf(viewModel.title().get() != null ? viewModel.title().get().length() : 0)
                    viewModelTitleGetValueInt0 = java.lang.String.valueOf((viewModelTitleGetValue != null ? viewModelTitleGetValue.length() : 0));
            }
        // The click listener depends only on the model itself (0x4) or a full bind (0x8). With a
        // null model the local stays null, so confirmButton's listener is cleared further down.
        if ((dirtyFlags & 0xcL) != 0) {



                if (viewModel != null) {
                    // read (viewModel) != (null) ? viewModel.onConfirm() : null
                    viewModelQuestionClickListenerAndroidViewViewOnClickListener = ((callback == null) ? (callback = new QuestionClickListener()) : callback).setValue(viewModel);
                }
        }
    }
    if ((dirtyFlags & 0xcL) != 0) {

        this.confirmButton.setOnClickListener(viewModelQuestionClickListenerAndroidViewViewOnClickListener);
    }
    // The title and the total are written together because both come from the same read of
    // title().
    if ((dirtyFlags & 0xeL) != 0) {

        TextViewBindingAdapter.setText(this.titleInput, viewModelTitleGetValue);
        TextViewBindingAdapter.setText(this.totalText, viewModelTitleGetValueInt0);
    }
    // Text watchers are attached only on a full bind (bit 0x8). Their listeners read mViewModel at
    // edit time, so a later setViewModel needs no new watcher.
    if ((dirtyFlags & 0x8L) != 0) {

        TextViewBindingAdapter.setTextWatcher(this.titleInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, titleListener);
        TextViewBindingAdapter.setTextWatcher(this.answerInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, answerInputListener);
    }
    // Runs for an answer change, a new model or a full bind, mirroring the read block above.
    if ((dirtyFlags & 0xdL) != 0) {

        TextViewBindingAdapter.setText(this.answerInput, viewModelAnswerGetValue);
    }
  }
  /**
   * A reusable click handler that holds the current model. setValue returns null for a null model,
   * so its result can go straight to setOnClickListener and clear the listener.
   */
  public static class QuestionClickListener implements View.OnClickListener{
    private PersonalViewModel value;
    public QuestionClickListener setValue(PersonalViewModel value) {
        this.value = value;
        return value == null ? null : this;
    }
    @Override
    public void onClick(View arg0) {
        // value is non-null here, because executeBindings only calls setValue with a non-null
        // model before attaching this listener.
        this.value.onConfirm(arg0);
    }
  }
}
