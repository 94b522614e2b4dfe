package com.ys.soul.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each exchange through java.util.logging under the given tag: BASIC the request line and
 * the status, HEADERS also the headers, BODY also the reply body (up to 1 MB). NONE logs nothing.
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level { NONE, BASIC, HEADERS, BODY }

    private final Logger logger;
    /**
     * Volatile, so a level set from another thread is seen by requests already running.
     */
    private volatile Level printLevel = Level.NONE;
    /**
     * Used for every line; a logger set above this level prints nothing.
     */
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // NONE skips logging and timing entirely.
        if (printLevel == Level.NONE) return chain.proceed(request);

        // HEADERS and BODY both log the headers.
        boolean headers = printLevel != Level.BASIC;
        logger.log(colorLevel, "--> " + request.method() + " " + request.url()
                + (headers ? "\n" + request.headers() : ""));
        // Times only proceed, so the figure covers the rest of the chain and the network;
        // 12,500,000 ns logs as 12ms.
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        logger.log(colorLevel, "<-- " + response.code() + " " + request.url() + " ("
                + (System.nanoTime() - start) / 1000000 + "ms)"
                + (headers ? "\n" + response.headers() : "")
                + (printLevel == Level.BODY ? "\n" + response.peekBody(1024 * 1024).string() : ""));
        return response;
    }
}
