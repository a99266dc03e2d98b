/*
 * Binds a ProducerViewModel to a row with an icon, a status text and two action texts. The model's
 * running and finished ObservableBooleans choose the status string and whether each action is
 * visible. Two lazily created listeners send action clicks to the model's primary and secondary
 * handlers. Three observer slots feed mDirtyFlags: slot 0 is running (bit 1), slot 1 is finished
 * (bit 2) and slot 2 is the model (bit 4), with bit 8 as a full invalidation. executeBindings
 * recomputes only the parts whose bits are set.
 */
package com.android.app.resource.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.android.app.resource.R;
import com.quadatix.mirror.producer.ProducerViewModel;

public class ProducerBinding extends ProducerBaseBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The icon has an id but no bound expression, so this table places it in slot 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.icon, 4);
    }

    /**
     * Both listeners are created when first needed and rebound to the current model on later
     * passes.
     */
    private ProducerSecondClickListener mSecondListener;
    private ProducerFirstClickListener mFirstListener;
    /**
     * Starts with every bit set, so hasPendingBindings is true before the first pass.
     */
    private long mDirtyFlags = -1L;

    private final androidx.appcompat.widget.LinearLayoutCompat root;
    private final androidx.appcompat.widget.AppCompatTextView statusText;
    private final androidx.appcompat.widget.AppCompatTextView primaryAction;
    private final androidx.appcompat.widget.AppCompatTextView secondaryAction;

    public ProducerBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 5, sIncludes, sViewsWithIds));
    }

    private ProducerBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {

        // Three observer slots: the running and finished observables and the model itself.
        super(bindingComponent, view, 3, (AppCompatImageView) bindings[4]);

        this.root = (LinearLayoutCompat) bindings[0];
        // Array layout: 0 root, 1 status text, 2 primary action, 3 secondary action, 4 icon.
        this.root.setTag(null);
        this.statusText = (AppCompatTextView) bindings[1];
        this.statusText.setTag(null);
        this.primaryAction = (AppCompatTextView) bindings[2];
        this.primaryAction.setTag(null);
        this.secondaryAction = (AppCompatTextView) bindings[3];
        this.secondaryAction.setTag(null);

        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (6 == variableId) {
            setViewModel((ProducerViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable ProducerViewModel ViewModel) {
        // The model uses slot 2; slots 0 and 1 are registered in executeBindings for the model's
        // two observables.
        updateRegistration(2, ViewModel);
        this.viewModel = ViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The slot number picks the dirty bit: slot 0 sets 1, slot 1 sets 2 and slot 2 sets 4.
        switch (localFieldId) {
            case 0:
                return onRunningChanged((ObservableBoolean) object, fieldId);
            case 1:
                return onFinishedChanged((ObservableBoolean) object, fieldId);
            case 2:
                return onViewModelChanged((ProducerViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onRunningChanged(ObservableBoolean running, int fieldId) {
        // Only field id 0 counts as a change of the boolean.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onFinishedChanged(ObservableBoolean finished, int fieldId) {
        // Only field id 0 counts as a change of the boolean.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    private boolean onViewModelChanged(ProducerViewModel viewModel, int fieldId) {
        // Only field id 0 marks the model dirty.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }

        boolean runningGet = false;
        int pojoSnippetXmlMSecondaryActionAndroidVi = 0;
        boolean finishedGet_1 = false;
        ProducerSecondClickListener javaLangObjectNullViewModelLambdaImplement_1 = null;
        ProducerViewModel viewModel = this.viewModel;
        int pojoSnippetXmlMPrimaryActionAndroidVisi = 0;
        int pojoSnippetXmlRunningI = 0;
        String pojoSnippetXmlRunningS = null;
        ProducerFirstClickListener javaLangObjectNullViewModelLambdaImplement = null;
        // Mask 15 covers every bit; with none set, nothing is recomputed.
        if ((dirtyFlags & 15) != 0) {
            // Mask 12 is bits 4 and 8: the listeners depend only on which model is bound, not on
            // running or finished.
            if ((dirtyFlags & 12) != 0) {
                // With a null model both listener locals stay null, and both click handlers are
                // cleared below.
                if (viewModel != null) {
                    ProducerSecondClickListener viewModelJavaLangObjectNullViewModelLambdaImplementEmpty = mSecondListener;
                    if (viewModelJavaLangObjectNullViewModelLambdaImplementEmpty == null) {
                        viewModelJavaLangObjectNullViewModelLambdaImplementEmpty = new ProducerSecondClickListener();
                        mSecondListener = viewModelJavaLangObjectNullViewModelLambdaImplementEmpty;
                    }
                    javaLangObjectNullViewModelLambdaImplement_1 = viewModelJavaLangObjectNullViewModelLambdaImplementEmpty.bind(viewModel);

                    ProducerFirstClickListener viewModelJavaLangObjectNullViewModelLambdaImplementEmpty_1 = mFirstListener;
                    if (viewModelJavaLangObjectNullViewModelLambdaImplementEmpty_1 == null) {
                        viewModelJavaLangObjectNullViewModelLambdaImplementEmpty_1 = new ProducerFirstClickListener();
                        mFirstListener = viewModelJavaLangObjectNullViewModelLambdaImplementEmpty_1;
                    }
                    javaLangObjectNullViewModelLambdaImplement = viewModelJavaLangObjectNullViewModelLambdaImplementEmpty_1.bind(viewModel);
                }
            }
            // Mask 13 is bits 1, 4 and 8: the running value, a new model or a full invalidation.
            // For example, a change to finished alone (bit 2) skips this block.
            if ((dirtyFlags & 13) != 0) {
                ObservableBoolean running = (viewModel != null) ? viewModel.isRunning() : null;
                // Re-registers slot 0 on each pass so the observer follows the current model's
                // observable; this is null when there is no model.
                updateRegistration(0, running);

                if (running != null) {
                    runningGet = running.get();
                }
                if ((dirtyFlags & 13) != 0) {
                    if (runningGet) {
                        dirtyFlags |= 128;
                        dirtyFlags |= 512;
                    } else {

                        dirtyFlags |= 64;
                        dirtyFlags |= 256;
                    }
                }
                // The primary action is VISIBLE (0) while running and GONE (8) otherwise.
                pojoSnippetXmlMPrimaryActionAndroidVisi = runningGet ? 0 : 8;
                // Running selects mirror_producer_running, otherwise mirror_producer_finish; with
                // no model runningGet stays false, so the finish string is shown.
                pojoSnippetXmlRunningI = runningGet? R.string.mirror_producer_running : R.string.mirror_producer_finish;
                if (runningGet) {
                    pojoSnippetXmlRunningS = this.statusText.getResources().getString(pojoSnippetXmlRunningI);
                } else {
                    pojoSnippetXmlRunningS = this.statusText.getResources().getString(pojoSnippetXmlRunningI);
                }
            }
            // Mask 14 is bits 2, 4 and 8, covering the finished state.
            if ((dirtyFlags & 14) != 0) {
                ObservableBoolean finished = (viewModel != null) ? viewModel.isFinished() : null;
                updateRegistration(1, finished);

                if (finished != null) {
                    finishedGet_1 = finished.get();
                }
                if ((dirtyFlags & 14) != 0) {
                    if (finishedGet_1) {
                        dirtyFlags |= 32;
                    } else {
                        dirtyFlags |= 16;
                    }
                }
                // The secondary action is shown only when finished is true; a null model or
                // observable hides it.
                pojoSnippetXmlMSecondaryActionAndroidVi = finishedGet_1 ? 0 : 8;
            }
        }
        // The status text and the primary visibility are applied under the same mask 13 that
        // computed them.
        if ((dirtyFlags & 13) != 0) {
            TextViewBindingAdapter.setText(this.statusText, pojoSnippetXmlRunningS);
            this.primaryAction.setVisibility(pojoSnippetXmlMPrimaryActionAndroidVisi);
        }
        if ((dirtyFlags & 12) != 0) {
            // primaryAction gets the first listener (onPrimaryClick) and secondaryAction the
            // second (onSecondaryClick).
            this.primaryAction.setOnClickListener(javaLangObjectNullViewModelLambdaImplement);
            this.secondaryAction.setOnClickListener(javaLangObjectNullViewModelLambdaImplement_1);
        }
        if ((dirtyFlags & 14) != 0) {
            this.secondaryAction.setVisibility(pojoSnippetXmlMSecondaryActionAndroidVi);
        }
    }

    /**
     * Forwards clicks to onPrimaryClick; bind returns null for a null model, so the view's handler
     * is cleared.
     */
    public static class ProducerFirstClickListener implements View.OnClickListener {

        private ProducerViewModel viewModel;

        @Nullable
        public ProducerFirstClickListener bind(@Nullable ProducerViewModel value) {
            this.viewModel = value;
            return (value == null) ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            viewModel.onPrimaryClick(arg0);
        }
    }
    /**
     * Forwards clicks to onSecondaryClick; bind returns null for a null model, so the view's
     * handler is cleared.
     */
    public static class ProducerSecondClickListener implements View.OnClickListener {

        private ProducerViewModel viewModel;

        @Nullable
        public ProducerSecondClickListener bind(@Nullable ProducerViewModel value) {
            this.viewModel = value;
            return (value == null) ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            viewModel.onSecondaryClick(arg0);
        }
    }
}
