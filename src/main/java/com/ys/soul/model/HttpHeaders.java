package com.ys.soul.model;

import java.util.LinkedHashMap;

/**
 * Request headers in the order they were put; a later value replaces an earlier one.
 */
public class HttpHeaders {

    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    /**
     * Names match exactly, so the same name in a different case becomes a second entry.
     */
    public void put(HttpHeaders headers) {
        headersMap.putAll(headers.headersMap);
    }
}
