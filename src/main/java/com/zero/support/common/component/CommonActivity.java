package com.zero.support.common.component;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An activity that holds its screen models ({@link BaseViewModel}), shows their dialogs
 * ({@link DialogModel}) and hands the results of activities they start
 * ({@link ActivityRequest}) back to them.
 */
public class CommonActivity extends Activity {

    private final Map<Class<?>, BaseViewModel> viewModels = new HashMap<>();
    private final SparseArray<ActivityRequest> requests = new SparseArray<>();
    private final List<DialogModel> dialogs = new ArrayList<>();
    private int nextRequestCode = 1;

    /** This activity's model of {@code type}, made and bound on the first call. */
    @SuppressWarnings("unchecked")
    public <T extends BaseViewModel> T getViewModel(Class<T> type) {
        BaseViewModel model = viewModels.get(type);
        if (model == null) {
            try {
                model = type.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot make " + type.getName(), e);
            }
            viewModels.put(type, model);
            model.attach(this);
        }
        return (T) model;
    }

    /** Shows the model's dialog; a later tap arrives on the model's clickEvent. */
    public DialogModel showDialog(DialogModel model) {
        if (!dialogs.contains(model)) {
            dialogs.add(model);
        }
        model.show(this);
        return model;
    }

    /** Starts the request's activity for a result, which arrives on the request's resultEvent. */
    public ActivityRequest startActivityRequest(ActivityRequest request) {
        int requestCode = nextRequestCode++;
        requests.put(requestCode, request);
        startActivityForResult(request.getIntent(), requestCode);
        return request;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityRequest request = requests.get(requestCode);
        if (request == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        requests.remove(requestCode);
        request.dispatchResult(new ActivityResult(resultCode, data));
    }

    @Override
    protected void onDestroy() {
        for (DialogModel model : dialogs) {
            model.dismiss();
        }
        dialogs.clear();
        for (BaseViewModel model : viewModels.values()) {
            model.detach();
        }
        viewModels.clear();
        super.onDestroy();
    }
}
