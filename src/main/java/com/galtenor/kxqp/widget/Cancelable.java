package com.galtenor.kxqp.widget;

/**
 * A pending piece of work that can be called off.
 */
public interface Cancelable {

    void cancel();
}
