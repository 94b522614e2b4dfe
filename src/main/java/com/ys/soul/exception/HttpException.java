package com.ys.soul.exception;

/**
 * A request that failed before or instead of a usable reply.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    /**
     * Each call makes a new exception with its own stack trace.
     */
    public static HttpException COMMON(String message) {
        return new HttpException(message);
    }

    /**
     * The server answered 404 or 5xx.
     */
    public static HttpException NET_ERROR() {
        return new HttpException("network error");
    }
}
