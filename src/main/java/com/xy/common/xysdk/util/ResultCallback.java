/*
 * Delivers a typed result together with the RequestAction it belongs to.
 */
package com.xy.common.xysdk.util;

public interface ResultCallback<T> {
	void onResult(RequestAction action, T object);

}
