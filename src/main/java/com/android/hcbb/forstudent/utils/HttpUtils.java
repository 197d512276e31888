/*
 * Sends multipart POST requests to Constants.BASE_URL plus a path through one static
 * AsyncHttpClient, forcing the multipart content type on each request's params before sending.
 */
package com.android.hcbb.forstudent.utils;

import com.android.hcbb.forstudent.net.https.AsyncHttpResponseHandler;
import com.android.hcbb.forstudent.net.https.RequestParams;
import com.loopj.android.http.AsyncHttpClient;

/**
 * 文件上传（multipart post）
 */
public class HttpUtils {
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String path, RequestParams params, AsyncHttpResponseHandler handler) {
        params.setForceMultipartEntityContentType(true);
        client.post(Constants.BASE_URL + path, params, handler);
    }
}
