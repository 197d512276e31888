/*
 * String-to-string request parameter map; with() puts an entry and returns this for chaining, and
 * a repeated key keeps the last value.
 */
package com.android.hcbb.forstudent.net.volley;

import java.util.HashMap;

/**
 * 请求参数
 */
public class ApiParams extends HashMap<String, String> {

    public ApiParams with(String key, String value) {
        put(key, value);
        return this;
    }
}
