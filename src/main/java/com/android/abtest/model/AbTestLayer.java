package com.android.abtest.model;

/**
 * The server-side A/B test layer this install belongs to; its number travels with pay orders
 * ("abtest_layer") so the server can tell which test layer an order came from.
 */
public class AbTestLayer {

    private final int layer;

    public AbTestLayer(int layer) {
        this.layer = layer;
    }

    public int getLayer() {
        return layer;
    }

    @Override
    public String toString() {
        return "AbTestLayer{layer=" + layer + "}";
    }
}
