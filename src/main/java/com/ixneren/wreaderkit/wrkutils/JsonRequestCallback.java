/*
 * Receives response text on success; errors carry no detail.
 */
package com.ixneren.wreaderkit.wrkutils;

public interface JsonRequestCallback {
    void onRequestFinish(String json);
    void onRequestError();
}
