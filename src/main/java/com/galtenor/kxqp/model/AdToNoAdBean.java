package com.galtenor.kxqp.model;

/**
 * The server's A/B group for the "remove ads" button; tag names the group.
 */
public class AdToNoAdBean {

    private String tag;

    public String getTag() {
        return tag;
    }
}
