/*
 * Sends each API call as a Volley POST string request and reports its progress to one
 * OnHttpRequestListener, either the hosting context or a given fragment. Both public request
 * methods go through addThreadPool, which stores the params and then builds and queues the
 * request. getStringRequest reports the start at once, and its listeners report the end before
 * success or failure with the same request ID. The context is the handle given to RequestManager
 * for both adding and cancelling.
 */
package com.android.hcbb.forstudent.engine;

import android.content.Context;

import com.android.hcbb.forstudent.interfaces.OnHttpRequestListener;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.net.volley.RequestManager;
import com.android.hcbb.forstudent.ui.fragments.BaseFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class UserServiceManagerImpl implements UserServiceManager {
    private Context mContext;
    private OnHttpRequestListener onHttpRequestListener;

    /**
     * Holds the params of the most recent request; each request keeps its own copy of the reference.
     */
    private ApiParams params;

    /**
     * The context must implement OnHttpRequestListener, or this cast throws ClassCastException;
     * BaseActivity passes itself and does implement it.
     */
    public UserServiceManagerImpl(Context context) {
        this.mContext = context;
        onHttpRequestListener = (OnHttpRequestListener) context;
    }

    /**
     * Callbacks go to the fragment, while the context is still used for queueing and cancelling.
     */
    public UserServiceManagerImpl(Context context, BaseFragment baseFragment) {
        this.mContext = context;
        onHttpRequestListener = baseFragment;
    }

    public Response.Listener<String> getListener(final int requestId) {

        return new Response.Listener<String>() {
            @Override
            public void onResponse(String content) {
                // End is reported before success, the same order the failure path uses.
                onHttpRequestListener.onRequestEnd(requestId);
                onHttpRequestListener.onRequestSuccess(requestId, content);
            }
        };
    }

    public Response.ErrorListener getErrorListener(final int requestId) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onHttpRequestListener.onRequestEnd(requestId);
                // The reason is the VolleyError's message, which is null when the error carries
                // none.
                onHttpRequestListener.onRequestFailed(requestId, error.getMessage());
            }
        };
    }

    public StringRequest getStringRequest(int requestId, String api) {
        // Start is reported on the calling thread when the request is built, before it is queued.
        onHttpRequestListener.onRequestStart(requestId);
        String base_url = "http://api.sample-service.example";
        final ApiParams requestParams = params;
        return new StringRequest(Request.Method.POST, base_url + api,
                getListener(requestId),
                getErrorListener(requestId)) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                // The params of this request, taken when it was built, not the shared field.
                return requestParams;
            }
        };
    }

    /**
     * 在此方法中真正去添加每一个请求在队列里面（均为post请求）
     */
    private void addThreadPool(int requestId, String api,
                               ApiParams params) {
        // Must be set before getStringRequest runs, since that method reads this field to capture
        // the params for this request.
        this.params = params;
        RequestManager.addRequest(getStringRequest(requestId, api), mContext);
    }

    @Override
    public void getListJson(int requestId, String api,
                            ApiParams params) {
        addThreadPool(requestId, api, params);
    }

    @Override
    public void getNormalJson(int requestId, String api,
                              ApiParams params) {
        addThreadPool(requestId, api, params);
    }

    @Override
    public void cancelAllRequest() {
        // Cancels through the same context that addRequest was given.
        RequestManager.cancelAll(mContext);
    }
}
