package com.welrilio.wfx.request;

import android.os.Bundle;

/**
 * A request sent to the companion package through a CacheDispatcher: its kind and its fields as
 * Bundle extras.
 */
public abstract class BaseRequest {

    /** Name of the request kind, sent as the "type" extra. */
    public abstract String getType();

    /** The request's fields. */
    public abstract Bundle toBundle();
}
