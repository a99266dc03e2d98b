package com.zero.support.work;

/**
 * The outcome of a request: success with its data (which may be null), or an error with a code.
 */
public class Response<T> {

    private final boolean success;
    private final int code;
    private final T data;

    private Response(boolean success, int code, T data) {
        this.success = success;
        this.code = code;
        this.data = data;
    }

    public static <T> Response<T> success(T data) {
        return new Response<>(true, 0, data);
    }

    public static <T> Response<T> error(int code) {
        return new Response<>(false, code, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Response{success=" + success + ", code=" + code + ", data=" + data + '}';
    }
}
