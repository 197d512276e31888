/*
 * Handles manual sign-in: on creation it reports device details to the server, then it validates
 * the name and password fields and posts them to the login endpoint through userServiceManager.
 * The request lifecycle callbacks show a modal progress dialog while the login runs and dismiss it
 * when a request ends. On a successful reply the user is loaded into UserInfo, the credentials are
 * saved or blanked according to the remember checkbox, the push alias and tags are registered, and
 * the home screen replaces this one. SplashActivity reads the saved credentials for its automatic
 * login and reuses LOGIN_FLAG and the key constants.
 */
package com.android.hcbb.forstudent.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.ui.views.HandyDialog;
import com.android.hcbb.forstudent.utils.MethodUtils;
import com.android.hcbb.forstudent.utils.PreferenceUtils;
import com.android.hcbb.forstudent.utils.TS;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity {
    private Button bt_fragment_login;
    private EditText et_name;
    private EditText et_password;
    private CheckBox cb_remember_password;
    /**
     * Request type shared with SplashActivity, so both route the login reply to their LOGIN_FLAG
     * case.
     */
    public static final int LOGIN_FLAG = 0;
    /**
     * Messages in the same order as the fields passed to verifyEditTextIsEmpty: name first, then
     * password.
     */
    public static final String[] errors = {"用户名不能为空","密码不能为空"};

    public static final String KEY_USER_NAME = "uName";
    public static final String KEY_USER_PASSWORD = "uPwd";

    /**
     * Preference key under which the most recent raw login reply is stored.
     */
    public static final String LOGIN_CONTENT_FLAG = "login_content_flag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because it needs no views, only the telephony service.
        getIMEI();
        setContentView(R.layout.activity_login_layout);
        initView();
    }

    private void getIMEI() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        ApiParams params = new ApiParams();
        // The device identifier from the telephony service is sent along with the manufacturer and
        // the model.
        params.with("dzID",telephonyManager.getDeviceId());
        params.with("Name",manufacturer);
        params.with("info",model);
        // Request type 100 has no case in onRequestSuccess, so its reply is parsed as JSON but
        // otherwise ignored.
        userServiceManager.getNormalJson(100,"/api/dz/Get_tkd_Using",params);
    }

    @Override
    protected void initView() {
        super.initView();
        mToolBar.setTitle("登录");
        bt_fragment_login = (Button) findViewById(R.id.bt_fragment_login);
        bt_fragment_login.setOnClickListener(this);
        et_name = (EditText) findViewById(R.id.et_fragment_login_name);
        et_password = (EditText) findViewById(R.id.et_fragment_login_password);
        cb_remember_password = (CheckBox) findViewById(R.id.id_cb_activity_remember_password);
    }

    /**
     * Opens password recovery without finishing, so Back returns to this login screen.
     */
    public void onFindPassword(View view){
        startActivity(new Intent(this,UserFindPasswordActivity.class));
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard for every click routed here, before the view id is checked.
        MethodUtils.hideInput(this,view);
        switch (view.getId()) {
            case R.id.bt_fragment_login:
                // The request is sent only when verifyEditTextIsEmpty returns true for the trimmed
                // name and password, each paired with its message in errors.
                if (MethodUtils.verifyEditTextIsEmpty
                        (UserLoginActivity.this,
                                new String[]{et_name.getText().toString().trim(), et_password.getText().toString().trim()},
                                errors)) {
                    ApiParams params = new ApiParams();
                    params.with("uType","2");
                    // Trimmed values are sent, the same form that is later saved and that the
                    // splash re-sends.
                    params.with(KEY_USER_NAME,et_name.getText().toString().trim()).with(KEY_USER_PASSWORD,et_password.getText().toString().trim());
                    userServiceManager.getNormalJson(LOGIN_FLAG,"/api/go/Get_tkd_Login",params);
                }
                break;
        }
    }

    @Override
    public void onRequestStart(int requestType) {
        switch (requestType){
            case LOGIN_FLAG:
                // Touches outside do not close the dialog, which keeps the user on this screen
                // until the request ends.
                HandyDialog.getTopDialog(this,"正在登录……").setCanceledOnTouchOutside(false);
                break;
        }
    }

    @Override
    public void onRequestEnd(int requestType) {
        super.onRequestEnd(requestType);
        // Dismisses the top dialog for every request type, including the device report.
        HandyDialog.dismissTopDialog();
    }

    @Override
    public void onRequestSuccess(int requestType, String result) {
        try {
            JSONObject mResult = new JSONObject(result);
            switch (requestType){
                case LOGIN_FLAG:
                    // The raw reply is stored before the state check, so a rejected login also
                    // replaces the saved content.
                    PreferenceUtils.setPrefString(this,LOGIN_CONTENT_FLAG,result);
                    if("1".equals(mResult.optString("state"))){
                        MethodUtils.parseUserInfo(mResult);

                        // An unchecked box blanks the stored name and password, which makes
                        // SplashActivity skip auto-login on the next launch.
                        if(cb_remember_password.isChecked()){
                            PreferenceUtils.setPrefString(this,"user_name",et_name.getText().toString().trim());
                            PreferenceUtils.setPrefString(this,"user_password",et_password.getText().toString().trim());
                        }else{
                            PreferenceUtils.setPrefString(this,"user_name","");
                            PreferenceUtils.setPrefString(this,"user_password","");
                        }

                        Set<String> tagSet = new HashSet<>();
                        tagSet.add(UserInfo.getInstance().getUserName());
                        tagSet.add(UserInfo.getInstance().getCardNO());
                        JPushInterface.setAliasAndTags(this, UserInfo.getInstance().getUserName(), tagSet);
                        startActivity(new Intent(this,HomeActivity.class));
                        finish();
                    }else{
                        // On failure the user stays on this screen with the server message, and
                        // the fields keep their text.
                        TS.showLong(UserLoginActivity.this,mResult.optString("message"));
                    }
                    break;
            }
        } catch (JSONException e) {
            // A malformed reply is only logged, which leaves the user on the login screen.
            e.printStackTrace();
        }
    }
}
