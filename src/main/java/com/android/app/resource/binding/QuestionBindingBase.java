package com.android.app.resource.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quadatix.mirror.personal.PersonalViewModel;

/**
 * Base binding for the question layout: the confirm button, the title input with its length
 * count, the list of questions and the total label, and the bindable PersonalViewModel.
 */
public abstract class QuestionBindingBase extends ViewDataBinding {
    public final Button confirmButton;
    public final EditText titleInput;
    public final TextView totalText;
    public final RecyclerView recyclerQuestion;
    public final TextView total;

    @Bindable
    protected PersonalViewModel mViewModel;

    protected QuestionBindingBase(Object bindingComponent, View root, int localFieldCount,
            Button confirmButton, EditText titleInput, TextView totalText,
            RecyclerView recyclerQuestion, TextView total) {
        super(bindingComponent, root, localFieldCount);
        this.confirmButton = confirmButton;
        this.titleInput = titleInput;
        this.totalText = totalText;
        this.recyclerQuestion = recyclerQuestion;
        this.total = total;
    }

    public abstract void setViewModel(PersonalViewModel viewModel);
}
