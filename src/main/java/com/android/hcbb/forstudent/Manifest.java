/*
 * Exposes the app's JPush message permission name as a string constant.
 */
package com.android.hcbb.forstudent;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.android.hcbb.forstudent.permission.JPUSH_MESSAGE";
    }
}
