/*
 * Delivers a response or error text with the caller's label.
 */
package com.ixneren.wreaderkit.wrkutils;

public interface JsonCallBackWithLabel {
    void onRequestFinish(String json, int  label);
    void onRequestError(String error,int label);
}
