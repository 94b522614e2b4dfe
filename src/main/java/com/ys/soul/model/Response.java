package com.ys.soul.model;

/**
 * The outcome of one call: the converted body on success, the cause on error. resultCode and
 * resultMsg carry the server's errno and msg when AbsCall refuses a reply by its errno.
 */
public final class Response<T> {

    /**
     * Neither factory sets these; they stay null unless the caller assigns them.
     */
    public String resultCode;
    public String resultMsg;

    private T body;
    private Throwable exception;
    private okhttp3.Response rawResponse;

    /**
     * Leaves exception null, so a null getException marks a success.
     */
    public static <T> Response<T> success(boolean fromCache, T body, okhttp3.Call rawCall, okhttp3.Response rawResponse) {
        Response<T> response = new Response<>();
        response.body = body;
        response.rawResponse = rawResponse;
        return response;
    }

    /**
     * body stays null; rawResponse is null when no reply came.
     */
    public static <T> Response<T> error(boolean fromCache, okhttp3.Call rawCall, okhttp3.Response rawResponse, Throwable exception) {
        Response<T> response = new Response<>();
        response.exception = exception;
        response.rawResponse = rawResponse;
        return response;
    }

    /**
     * Null for errors.
     */
    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    /**
     * Null when no HTTP reply arrived.
     */
    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }
}
