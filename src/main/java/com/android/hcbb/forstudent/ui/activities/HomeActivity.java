/*
 * Main screen that combines three tabs driven by a RadioGroup through FragmentsAdapter, a left
 * drawer holding MeCommentInfoFragment, and a toolbar whose menu opens the user's own pages. After
 * creation, onPostCreate sends a version request with id 0. onRequestSuccess compares the returned
 * version string with the installed versionName and, if they differ, shows an update dialog that
 * only its buttons can close. While the drawer slides, the toolbar fades and the content view
 * shrinks and shifts beside the menu. The static mHomeActivity refers to the live instance from
 * onCreate until onDestroy.
 */
package com.android.hcbb.forstudent.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.UpdateVersionBean;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.ui.adapters.FragmentsAdapter;
import com.android.hcbb.forstudent.ui.fragments.HomeCommunityFragment;
import com.android.hcbb.forstudent.ui.fragments.HomeMessageFragment;
import com.android.hcbb.forstudent.ui.fragments.HomeMyFragment;
import com.android.hcbb.forstudent.ui.fragments.MeCommentInfoFragment;
import com.android.hcbb.forstudent.utils.MethodUtils;
import com.android.hcbb.forstudent.utils.TS;
import com.google.gson.Gson;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * HomeActivity:主页(Fragment承载页面)
 */
public class HomeActivity extends BaseActivity implements FragmentsAdapter.OnMyCheckedChangeListener {
    private Toolbar mToolBar;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while this activity exists.
     */
    public static HomeActivity mHomeActivity;
    private RadioGroup radioGroup;

    /**
     * These getters return views looked up in initToolBar and initFragments, and so return null
     * before onCreate.
     */
    public Toolbar getmToolBar() {
        return mToolBar;
    }

    public DrawerLayout getmDrawerLayout() {
        return mDrawerLayout;
    }

    public RadioGroup getRadioGroup() {
        return radioGroup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before setContentView, so mHomeActivity is set even while the views are still
        // unset.
        mHomeActivity = this;
        setContentView(R.layout.activity_home_layout);
        // mTitleString is inherited. It must be set before initToolBar, which reads it for the
        // toolbar title.
        mTitleString = "首页";
        initToolBar();
        initFragments();
    }

    private void initFragments() {
        // List order is the tab order given to FragmentsAdapter together with the RadioGroup and
        // container id.
        List<Fragment> fragments = new ArrayList<>();

        fragments.add(new HomeCommunityFragment());
        fragments.add(new HomeMessageFragment());
        fragments.add(new HomeMyFragment());

        radioGroup = (RadioGroup) findViewById(R.id.rg_bottom_parent);

        FragmentsAdapter fragmentsAdapter = new FragmentsAdapter(this, fragments,
                R.id.id_fl_home_content_container, radioGroup, 0);

        // onMyCheckedChange below is empty, so tab changes cause no extra work here.
        fragmentsAdapter.setOnMyCheckedChangeListener(this);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The drawer content is committed in its own transaction, separate from the tab fragments
        // handled by the adapter.
        fragmentTransaction.replace(R.id.id_left_menu_container,new MeCommentInfoFragment());
        fragmentTransaction.commitAllowingStateLoss();

    }

    private void initToolBar() {
        mToolBar = (Toolbar) findViewById(R.id.id_activity_toolbar);

        mToolBar.setTitle(mTitleString);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.id_activity_drawerlayout);
        // The toggle links the drawer to the toolbar's navigation button. syncState makes its
        // indicator match the drawer's current open or closed state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout,mToolBar,R.string.open,R.string.close);
        actionBarDrawerToggle.syncState();

        // The toggle receives drawer events together with the listener added by addDrawerListener
        // below.
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        // A transparent scrim keeps the content undimmed, leaving the slide animation below as the
        // only visual cue.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);

        mToolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The first two items open FragmentsContainerActivity with the current user's name
                // under "to_name" and the nick name as title. The third opens
                // CreateCommunityActivity.
                switch (item.getItemId()) {
                    case R.id.id_menu_index:
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("to_name", UserInfo.getInstance().getUserName());
                        MethodUtils.startTwoLevelActivity(HomeActivity.this,
                                FragmentsContainerActivity.PERSONAL_COMMUNITY_LIST,
                                UserInfo.getInstance().getNickName(), bundle1);
                        break;
                    case R.id.id_menu_comment:
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("to_name", UserInfo.getInstance().getUserName());
                        MethodUtils.startTwoLevelActivity(HomeActivity.this,
                                FragmentsContainerActivity.PERSONAL_COMMENT_LIST,
                                UserInfo.getInstance().getNickName(), bundle2);
                        break;
                    case R.id.id_menu_note:
                        HomeActivity.this.startActivity(new Intent(HomeActivity.this, CreateCommunityActivity.class));
                        break;
                    default:
                        break;
                }
                // Returns false for every item, so the click is reported as not consumed.
                return false;
            }
        });


        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // 侧滑时缩放菜单和内容区域
                ViewHelper.setAlpha(mToolBar,1 - slideOffset);
                // The DrawerLayout's first child is taken as the main content view.
                View mContent = mDrawerLayout.getChildAt(0);
                View mMenu = drawerView;
                // scale runs from 1 (closed) to 0 (open), and rightScale from 1.0 to 0.8. For
                // example, slideOffset 0.5 gives scale 0.5, rightScale 0.9, leftScale 0.85 and
                // menu alpha 0.8, and the toolbar alpha becomes 0.5.
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;

                // Only a drawer whose view tag equals "LEFT" gets the scale and shift. Any other
                // drawer only fades the toolbar.
                if (drawerView.getTag().equals("LEFT")){
                    float leftScale = 1 - 0.3f * scale;

                    ViewHelper.setScaleX(mMenu,leftScale);
                    ViewHelper.setScaleY(mMenu,leftScale);
                    ViewHelper.setAlpha(mMenu,0.6f + 0.4f * (1 - scale));
                    // Shifts the content right by the same fraction of the menu width that the
                    // drawer has opened.
                    ViewHelper.setTranslationX(mContent,mMenu.getMeasuredWidth() * (1 - scale));
                    // Pivot at the left edge and vertical centre, so the content shrinks toward
                    // its left side while it moves.
                    ViewHelper.setPivotX(mContent,0);
                    ViewHelper.setPivotY(mContent,mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                    ViewHelper.setScaleX(mContent,rightScale);
                    ViewHelper.setScaleY(mContent,rightScale);

                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

    }

    @Override
    public void onMyCheckedChange(int checkedId) {
    }

    /**
     * Time of the back press that last showed the exit toast. With the starting value 0, the first
     * press always shows the toast.
     */
    private long quitTime = 0;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Request id 0 tags the version check that onRequestSuccess matches. userServiceManager is
        // inherited from BaseActivity.
        ApiParams params = new ApiParams();
        params.with("dzID", "A").with("uTypeID", "2");
        userServiceManager.getNormalJson(0, "/api/dz/Get_tkd_Version", params);
    }

    @Override
    public void onRequestSuccess(int requestId, String content) {
        // Only the version check response is handled. Other request ids are ignored.
        if (requestId == 0) {
            try {
                // A parse failure or a failed package lookup lands in the catch below, which only
                // prints the stack trace, so no dialog appears.
                final UpdateVersionBean updateVersionBean = new Gson().fromJson(content, UpdateVersionBean.class);

                PackageManager packageManager = getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                String versionName = packageInfo.versionName;

                // Plain string inequality, not an ordering: "1.0.1" against "1.0.2" shows the
                // dialog in either direction. A null server version also counts as different.
                if (!versionName.equals(updateVersionBean.getNo())) {
                    final Dialog dialog = new Dialog(this, R.style.NoTitleDialog);
                    View view = View.inflate(this, R.layout.dialog_check_update_layout, null);
                    TextView tv_check_update_new_version = (TextView) view.findViewById(R.id.tv_check_update_new_version);
                    TextView tv_check_update_old_version = (TextView) view.findViewById(R.id.tv_check_update_old_version);
                    TextView tv_check_update_new_info = (TextView) view.findViewById(R.id.tv_check_update_new_info);
                    Button bt_check_update_cancel = (Button) view.findViewById(R.id.bt_check_updata_cacle);
                    Button bt_check_update_down = (Button) view.findViewById(R.id.bt_check_updata_down);


                    bt_check_update_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // Dismisses first. A download starts only when the file path is non-empty;
                    // otherwise the button just closes the dialog.
                    bt_check_update_down.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            if (!TextUtils.isEmpty(updateVersionBean.getFilePath())) {
                                MethodUtils.downFileToUpdate(HomeActivity.this, updateVersionBean.getFilePath());
                            }
                        }
                    });


                    tv_check_update_old_version.setText("当前版本: " + versionName);
                    tv_check_update_new_version.setText("新的版本: " + updateVersionBean.No);
                    // A null remark leaves the layout's own text in the info view.
                    if (updateVersionBean.getReMark() != null) {
                        tv_check_update_new_info.setText(updateVersionBean.getReMark());
                    }

                    // Back and outside taps cannot close the dialog, so only the two buttons
                    // dismiss it.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContentView(view);
                    dialog.show();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // An open left drawer takes the back press, and the app does not exit.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            // Exits only on a second press within 2000 ms. For example, a press at 10000 ms shows
            // the toast and stores 10000, and a press at 11500 ms (1500 apart) finishes. A gap of
            // exactly 2000 ms also finishes, since the test is strictly greater.
            if ((System.currentTimeMillis() - quitTime) > 2000) {
                TS.showShort(this, "再点击一次退出程序");
                quitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so it does not outlive this activity.
        if (mHomeActivity != null) {
            mHomeActivity = null;
        }
    }
}
