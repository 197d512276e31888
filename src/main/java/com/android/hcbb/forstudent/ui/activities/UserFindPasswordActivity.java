/*
 * Hosts a three-step password recovery flow in one container, swapping among three fragments that
 * initView creates once. Fragments ask for a step change through onFragmentChange, passing a step
 * index (0 to 2, matching the SHOW_*_FLAG constants) and enter and exit animation resources. Each
 * call begins and commits a new replace transaction, and the fragment instances are reused across
 * steps. Clicks routed to onClick only hide the soft keyboard.
 */
package com.android.hcbb.forstudent.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.interfaces.OnFragmentChangeListener;
import com.android.hcbb.forstudent.ui.fragments.UserFindPasswordSetupOneFragment;
import com.android.hcbb.forstudent.ui.fragments.UserFindPasswordSetupThreeFragment;
import com.android.hcbb.forstudent.ui.fragments.UserFindPasswordSetupTwoFragment;
import com.android.hcbb.forstudent.utils.MethodUtils;

public class UserFindPasswordActivity extends BaseActivity implements OnFragmentChangeListener {
    /**
     * Holds the latest transaction; a new one is begun for every change because a
     * FragmentTransaction can be committed only once.
     */
    private FragmentTransaction fragmentTransaction;
    private UserFindPasswordSetupOneFragment oneFragment;
    private UserFindPasswordSetupTwoFragment twoFragment;
    private UserFindPasswordSetupThreeFragment threeFragment;

    public static final int SHOW_ONE_FRAGMENT_FLAG = 0;
    public static final int SHOW_TWO_FRAGMENT_FLAG = 1;
    public static final int SHOW_THREE_FRAGMENT_FLAG = 2;

    /**
     * Title strings for the steps; only FIND_PASSWORD is applied here.
     */
    public static final String FIND_PASSWORD = "找回密码";
    public static final String VERIFY_CODE = "填写验证码";
    public static final String RESET_PASSWORD = "重置密码";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword_layout);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        mToolBar.setTitle(FIND_PASSWORD);
        fragmentTransaction = fragmentManager.beginTransaction();

        oneFragment = new UserFindPasswordSetupOneFragment();
        twoFragment = new UserFindPasswordSetupTwoFragment();
        threeFragment = new UserFindPasswordSetupThreeFragment();

        fragmentTransaction.replace(R.id.fl_find_password_layout,oneFragment);
        // commitAllowingStateLoss lets the commit go ahead even after state has been saved,
        // accepting that the change may be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onFragmentChange(int currentIndex, int animIn, int animOut) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(animIn, animOut);
        // An index outside 0 to 2 matches no case, so the committed transaction replaces nothing
        // and carries only the animations.
        switch (currentIndex){
            case SHOW_ONE_FRAGMENT_FLAG:
                fragmentTransaction.replace(R.id.fl_find_password_layout,oneFragment);
                break;
            case SHOW_TWO_FRAGMENT_FLAG:
                fragmentTransaction.replace(R.id.fl_find_password_layout,twoFragment);
                break;
            case SHOW_THREE_FRAGMENT_FLAG:
                fragmentTransaction.replace(R.id.fl_find_password_layout,threeFragment);
                break;
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        MethodUtils.hideInput(UserFindPasswordActivity.this, v);
    }
}
