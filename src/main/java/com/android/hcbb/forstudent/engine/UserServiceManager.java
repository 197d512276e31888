/*
 * Contract for sending API requests by numeric ID with ApiParams, and for cancelling every pending
 * request.
 */
package com.android.hcbb.forstudent.engine;

import com.android.hcbb.forstudent.net.volley.ApiParams;

public interface UserServiceManager {
    public void getListJson(int requestId, String api,
                            ApiParams params);

    public void getNormalJson(int requestId, String api,
                              ApiParams params);
    public void cancelAllRequest();
}
