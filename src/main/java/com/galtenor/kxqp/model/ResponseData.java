package com.galtenor.kxqp.model;

/**
 * A plain server reply: code (1 = success) and its data payload.
 */
public class ResponseData<T> {

    public int code;
    public T data;
}
