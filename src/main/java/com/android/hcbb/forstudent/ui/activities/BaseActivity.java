/*
 * Base for the app's activities. It sets up the support fragment manager and a
 * UserServiceManagerImpl whose callbacks come back to this activity, and offers initView to wire a
 * standard toolbar. The click and request callbacks are empty defaults for subclasses to override.
 * A subclass makes requests through userServiceManager and gets the results in the four
 * OnHttpRequestListener methods.
 */
package com.android.hcbb.forstudent.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.engine.UserServiceManager;
import com.android.hcbb.forstudent.engine.UserServiceManagerImpl;
import com.android.hcbb.forstudent.interfaces.OnHttpRequestListener;

/**
 * Use support library V7 Version
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, OnHttpRequestListener {

    protected FragmentManager fragmentManager;
    protected Toolbar mToolBar;
    protected UserServiceManager userServiceManager;
    /**
     * Read only inside initView, so a subclass must set the title and icon before calling it.
     */
    protected String mTitleString;
    protected int mNavigationIconId = R.drawable.img_back_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fragmentManager = getSupportFragmentManager();
        // Passing this works with the one-argument constructor because this class implements
        // OnHttpRequestListener.
        userServiceManager = new UserServiceManagerImpl(this);
    }

    /**
     *  initialize Activity's View
     */
    protected void initView() {
        // initView must run after setContentView, since it looks the toolbar up in the inflated
        // layout; without one the setup is skipped and mToolBar stays null.
        this.mToolBar = (Toolbar) findViewById(R.id.id_activity_toolbar);
        if (mToolBar != null) {
            mToolBar.setTitle(mTitleString);
            mToolBar.setNavigationIcon(mNavigationIconId);
            mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The navigation icon closes the activity.
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Called when a request is built, before it is queued; empty until overridden.
     */
    @Override
    public void onRequestStart(int requestID) {

    }

    @Override
    public void onRequestEnd(int requestID) {

    }

    @Override
    public void onRequestSuccess(int requestID, String response) {

    }

    @Override
    public void onRequestFailed(int requestID, String reason) {

    }
}
