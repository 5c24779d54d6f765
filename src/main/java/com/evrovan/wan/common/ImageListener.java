/*
 * Callback for an image operation: a boolean result, or an error.
 */
package com.evrovan.wan.common;

public interface ImageListener {
    void onSuccess(boolean res);
    void onError();
}
