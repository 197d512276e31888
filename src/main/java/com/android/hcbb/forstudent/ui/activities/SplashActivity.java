/*
 * Decides how the app is entered: on first launch it shows a swipeable guide built from drawables,
 * and otherwise it waits two seconds on a static splash image. After either path, a saved user
 * name triggers an automatic login request through userServiceManager, and the reply arrives in
 * onRequestSuccess or onRequestFailed. An empty saved name goes straight to the login screen. A
 * successful reply loads the user into UserInfo, registers the push alias and tags, and opens the
 * home screen; every other outcome opens the login screen. Both navigation helpers finish this
 * activity, so Back from the next screen does not return to the splash.
 */
package com.android.hcbb.forstudent.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.utils.MethodUtils;
import com.android.hcbb.forstudent.utils.PreferenceUtils;
import com.android.hcbb.forstudent.utils.TS;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    private ImageView iv_splash;
    private ViewPager mViewPager;
    /**
     * Pages created by the adapter, kept in creation order; the adapter returns pages from this
     * list and removes them from the container through it.
     */
    private ArrayList<View> mViews;
    /**
     * One drawable per guide page; its length sets both the page count and the off-screen limit.
     */
    private int[] imageIds;

    /**
     * Preference key read with a default of true, so it counts as a first launch until the guide's
     * enter button stores false.
     */
    private static final String IS_FIRST_LAUNCHER = "is_first_launcher";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_layout);
        mViewPager = (ViewPager)findViewById(R.id.id_vp_navigation_container);
        iv_splash = (ImageView)findViewById(R.id.iv_splash);

        // 第一次启动时显示引导页；否则等待两秒后自动登录或进入登录界面
        if(PreferenceUtils.getPrefBoolean(this,IS_FIRST_LAUNCHER,true)){
            iv_splash.setVisibility(View.GONE);

            mViews = new ArrayList<>();
            imageIds = new int[]{
                    R.drawable.splash_1,
                    R.drawable.splash_2
            };

            // An off-screen limit equal to the page count keeps every guide page alive, so each
            // page is instantiated once, in position order, and its index in mViews matches its
            // position.
            mViewPager.setOffscreenPageLimit(imageIds.length);
            mViewPager.setAdapter(new MyViewPagerAdapter());
        }else{
            mViewPager.setVisibility(View.GONE);
            // Alpha going from 1.0 to 1.0 changes nothing visible; the animation serves only as a
            // two-second timer whose end callback picks the next screen.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,1.0f);
            alphaAnimation.setDuration(2000);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // An absent or empty saved name means auto-login is impossible; the login
                    // screen stores an empty name when remember-password is unchecked.
                    if(TextUtils.isEmpty(PreferenceUtils.getPrefString(
                            SplashActivity.this,"user_name",""))){
                        openLoginActivity();
                    }else {
                        // 自动登录
                        ApiParams params = new ApiParams();
                        // Sends the same parameters as the manual login screen, so the stored name
                        // and password are re-submitted exactly as saved, and the reply lands in
                        // the LOGIN_FLAG case below.
                        params.with("uType","2");
                        params.with(UserLoginActivity.KEY_USER_NAME,
                                PreferenceUtils.getPrefString(SplashActivity.this,
                                        "user_name",""))
                                .with(UserLoginActivity.KEY_USER_PASSWORD,
                                        PreferenceUtils.getPrefString(SplashActivity.this,
                                                "user_password",""));
                        // The reply comes back later through onRequestSuccess or onRequestFailed;
                        // the splash stays on screen until then.
                        userServiceManager.getNormalJson(UserLoginActivity.LOGIN_FLAG,"/api/go/Get_tkd_Login",params);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            iv_splash.startAnimation(alphaAnimation);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Push SDK lifecycle hooks, called as a pair in onResume and onPause.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * finish() drops the splash so that returning from the next screen never shows it again.
     */
    private void openLoginActivity(){
        startActivity(new Intent(this, UserLoginActivity.class));
        finish();
    }

    private void openHomeActivity(){
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /**
     * Builds the guide pages on demand; page index 1, the second and last of the two drawables,
     * also gets the enter button.
     */
    class MyViewPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return imageIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page views themselves serve as the key objects returned from instantiateItem.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(SplashActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setImageResource(imageIds[position]);
            // Only position 1 is wrapped in a FrameLayout with a button; any other position is
            // added as a bare image.
            if(position != 1) {
                container.addView(imageView);
                mViews.add(imageView);
            }else{
                FrameLayout layout = new FrameLayout(SplashActivity.this);
                layout.addView(imageView);

                Button button = new Button(SplashActivity.this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
                // The 200 bottom margin and the 100/10 padding are raw pixels, not
                // density-independent units.
                params.setMargins(0,0,0,200);
                button.setLayoutParams(params);
                button.setText("点击进入");
                button.setPadding(100,10,100,10);
                button.setTextColor(Color.WHITE);
                button.setTextSize(18f);

                button.setBackgroundResource(R.drawable.splash_button_bg_style);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the first-launch flag before navigating means later launches
                        // take the timed splash path even if this login then fails.
                        PreferenceUtils.setPrefBoolean(SplashActivity.this,IS_FIRST_LAUNCHER,false);
                        if(TextUtils.isEmpty(PreferenceUtils.getPrefString(
                                SplashActivity.this,"user_name",""))){
                            openLoginActivity();
                        }else {
                            // 自动登录
                            ApiParams params = new ApiParams();
                            params.with("uType","2");
                            params.with(UserLoginActivity.KEY_USER_NAME,
                                    PreferenceUtils.getPrefString(SplashActivity.this,
                                            "user_name",""))
                                    .with(UserLoginActivity.KEY_USER_PASSWORD,
                                            PreferenceUtils.getPrefString(SplashActivity.this,
                                                    "user_password",""));
                            userServiceManager.getNormalJson(UserLoginActivity.LOGIN_FLAG,"/api/go/Get_tkd_Login",params);
                        }
                    }
                });
                layout.addView(button);
                container.addView(layout);
                mViews.add(layout);
            }
            // Looks up the page by position, which relies on pages having been appended to mViews
            // in position order.
            return mViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page stored at this position; the view stays in mViews.
            container.removeView(mViews.get(position));
        }
    }

    @Override
    public void onRequestSuccess(int requestType, String result) {
        try {
            JSONObject mResult = new JSONObject(result);
            switch (requestType){
                case UserLoginActivity.LOGIN_FLAG:
                    // The raw reply is stored before the state check, so even a rejected login
                    // overwrites the previously stored content.
                    PreferenceUtils.setPrefString(this,UserLoginActivity.LOGIN_CONTENT_FLAG,result);
                    // A state of "1" marks success; anything else, including a missing field
                    // (optString gives ""), shows the server message and falls back to manual
                    // login.
                    if("1".equals(mResult.optString("state"))){
                        MethodUtils.parseUserInfo(mResult);

                        // Holds the user name and card number as tags; if the two values are
                        // equal, the HashSet keeps only one.
                        Set<String> tagSet = new HashSet<>();
                        tagSet.add(UserInfo.getInstance().getUserName());
                        tagSet.add(UserInfo.getInstance().getCardNO());
                        JPushInterface.setAliasAndTags(this, UserInfo.getInstance().getUserName(), tagSet);
                        openHomeActivity();
                    }else{
                        TS.showLong(this,mResult.optString("message"));
                        openLoginActivity();
                    }
                    break;
            }
        } catch (JSONException e) {
            // An unparseable reply falls back to manual login rather than leaving the user on the
            // splash.
            openLoginActivity();
        }
    }

    @Override
    public void onRequestFailed(int requestType, String failedMessage) {
        // Any network failure takes the same fallback to the manual login screen.
        openLoginActivity();
    }
}
