package com.xy.common.xysdk.util;

/**
 * Hears XYHttpUtils' results: an ApiResult for a POST, the body text for a GET.
 */
public interface HttpResultListener<T> extends ResultCallback<Object> {
}
