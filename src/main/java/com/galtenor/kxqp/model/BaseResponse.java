package com.galtenor.kxqp.model;

import java.util.List;

/**
 * The server's reply to the feedback-record request (parsed by gson): the user's feedback list.
 */
public class BaseResponse {

    private List<FeedbackInfo> data;

    public List<FeedbackInfo> getData() {
        return data;
    }
}
