/*
 * Adapts android-async-http's TextHttpResponseHandler to a two-method callback: subclasses
 * implement onSuccess(status, body) and onFailure(error, content), and the overridden
 * four-argument callbacks drop the headers and forward to them.
 */
package com.android.hcbb.forstudent.net.https;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 上传请求的回调，响应以文本交给onSuccess/onFailure，均在创建它的线程（主线程）上回调
 */
public abstract class AsyncHttpResponseHandler extends TextHttpResponseHandler {

    /**
     * Receives the body already decoded to text by the parent handler.
     */
    public abstract void onSuccess(int statusCode, String content);

    public abstract void onFailure(Throwable error, String content);

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        onSuccess(statusCode, responseString);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // 没有响应内容时（如网络不通）给出错误信息
        onFailure(throwable, responseString != null ? responseString : throwable.toString());
    }
}
