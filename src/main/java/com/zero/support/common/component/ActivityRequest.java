package com.zero.support.common.component;

import android.content.Intent;

import com.zero.support.work.EventStream;

/**
 * An activity to start for a result through {@link CommonActivity#startActivityRequest}; its
 * result arrives on {@link #resultEvent()}.
 */
public class ActivityRequest {

    private final Intent intent;
    private final EventStream<ActivityResult> resultEvent = new EventStream<>();

    public ActivityRequest(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    /** The result of the started activity, once it finishes. */
    public EventStream<ActivityResult> resultEvent() {
        return resultEvent;
    }

    void dispatchResult(ActivityResult result) {
        resultEvent.post(result);
    }
}
