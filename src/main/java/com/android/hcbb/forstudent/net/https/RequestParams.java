package com.android.hcbb.forstudent.net.https;

/**
 * 上传请求的参数（文本与文件），即android-async-http的RequestParams
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
