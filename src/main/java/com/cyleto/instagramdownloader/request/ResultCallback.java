/*
 * Receives a handler's outcome: a typed result with a message, or an error code and message.
 */
package com.cyleto.instagramdownloader.request;

public interface ResultCallback<T> {
    void onSuccess(T result, String message);
    void onError(String errorCode, String errorMsg);
}
