package com.galtenor.kxqp.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: keeps the context it is attached to in {@link #context}.
 */
public class BaseFragment extends Fragment {

    /** The context the fragment is attached to; null before attach. */
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
