/*
 * Runs at process start, before any activity, to set up the shared Volley request manager, the
 * image loader with its default configuration, and JPush messaging, so later screens can use all
 * three without setup of their own.
 */
package com.android.hcbb.forstudent.application;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.android.hcbb.forstudent.net.volley.RequestManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class HCBlackBeltForStudentApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        RequestManager.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        JPushInterface.init(this);
    }
}
