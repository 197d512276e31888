/*
 * Request lifecycle callbacks keyed by ID: start, then end, then success or failure.
 */
package com.android.hcbb.forstudent.interfaces;

public interface OnHttpRequestListener {
    public void onRequestStart(int requestID);

    public void onRequestEnd(int requestID);

    public void onRequestSuccess(int requestID, String response);

    public void onRequestFailed(int requestID, String reason);
}
