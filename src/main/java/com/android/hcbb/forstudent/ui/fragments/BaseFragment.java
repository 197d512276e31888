/*
 * Supplies every fragment subclass with a context, a user service manager and a view-setup hook.
 * When the fragment is attached, it keeps the activity as the context and builds a
 * UserServiceManagerImpl, passing this fragment in as the request listener. Once the view exists,
 * onViewCreated hands it to the subclass's initView. The request callbacks and the click handler
 * are empty here, so subclasses override only the ones they need.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.hcbb.forstudent.engine.UserServiceManager;
import com.android.hcbb.forstudent.engine.UserServiceManagerImpl;
import com.android.hcbb.forstudent.interfaces.OnHttpRequestListener;

public abstract class BaseFragment extends Fragment implements OnHttpRequestListener,
        View.OnClickListener {

    public static final String TAG = "TAG";
    protected Context mContext;
    protected UserServiceManager userServiceManager;

    /**
     * onAttach runs before onCreateView and onViewCreated, so mContext and userServiceManager are
     * already set when a subclass's initView or first load uses them.
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        userServiceManager = new UserServiceManagerImpl(mContext, this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Called from onViewCreated with the inflated root view; subclasses find their child views
     * here.
     */
    protected abstract void initView(View view);

    @Override public void onRequestStart(int requestId) {

    }

    @Override public void onRequestEnd(int requestId) {

    }

    @Override
    public void onRequestSuccess(int requestId, String content) {

    }

    @Override
    public void onRequestFailed(int requestId, String error) {

    }

    @Override
    public void onClick(View v) {

    }


}
