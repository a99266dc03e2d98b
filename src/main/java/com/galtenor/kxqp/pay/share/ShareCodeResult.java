package com.galtenor.kxqp.pay.share;

import java.util.HashMap;
import java.util.Map;

/**
 * One share-code exchange: the request data by request type, and the server's answer (code, whether the
 * inviter's code was taken in, message) with the code the user typed.
 */
public class ShareCodeResult {

    private final Map<String, String> data = new HashMap<>();
    private String type;
    private String code;
    private boolean isIn;
    private String message;
    private String otherCode;

    public ShareCodeResult() {
    }

    ShareCodeResult(String type, String requestData) {
        this.type = type;
        data.put(type, requestData);
    }

    /** The request text built for request type {@code type}; null when none was built. */
    public String getData(String type) {
        return data.get(type);
    }

    /** The request type this result was built for. */
    public String getType() {
        return type;
    }

    /** The server's answer code ("1" taken in, "2".."4" refused); null before an answer. */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIsIn(boolean isIn) {
        this.isIn = isIn;
    }

    /** The server's message; null when it sent none. */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The inviter's code the user typed. */
    public String getOtherCode() {
        return otherCode;
    }

    public void setOtherCode(String otherCode) {
        this.otherCode = otherCode;
    }
}
