/*
 * First step of password recovery: the user enters a user name and a phone number, and both are
 * posted. On state "1" the two values are saved to preferences under "user_name" and "uPhone", and
 * the host is asked to show step two. Any other state shows the server message. The host activity
 * must implement OnFragmentChangeListener.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.interfaces.OnFragmentChangeListener;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.ui.activities.UserFindPasswordActivity;
import com.android.hcbb.forstudent.utils.MethodUtils;
import com.android.hcbb.forstudent.utils.PreferenceUtils;
import com.android.hcbb.forstudent.utils.TS;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFindPasswordSetupOneFragment extends BaseFragment {
    private EditText mUserName;
    private EditText mPhone;
    private Button bt_next_up;
    private OnFragmentChangeListener onFragmentChangeListener;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host activity does not implement
        // OnFragmentChangeListener.
        onFragmentChangeListener = ((OnFragmentChangeListener) activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_password_setup_one_layout, null);
    }

    @Override
    protected void initView(final View view) {
        mUserName = (EditText) view.findViewById(R.id.et_fragment_find_password_name);
        mPhone = (EditText) view.findViewById(R.id.et_fragment_login_phone);
        bt_next_up = (Button) view.findViewById(R.id.bt_fragment_find_password_next);
        bt_next_up.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_fragment_find_password_next:
                // Both fields are required; the prompts line up with the values by position.
                if (MethodUtils.verifyEditTextIsEmpty(mContext, new String[]{mUserName.getText().toString().trim(), mPhone.getText().toString().trim()},
                        new String[]{"用户名不能为空！", "手机号不能为空！"})) {
                    final ApiParams params = new ApiParams();
                    params.with("uName", mUserName.getText().toString().trim());
                    params.with("mobile", mPhone.getText().toString().trim());
                    // Request id 0 is ignored by onRequestSuccess, which treats every reply as
                    // this one.
                    userServiceManager.getNormalJson(0, "/api/go/Put_ForgetPwd", params);
                }
                break;
        }
    }

    @Override
    public void onRequestSuccess(final int requestId, final String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            if ("1".equals(jsonObject.optString("state"))) {
                //保存用户名和手机号，供下一步使用
                PreferenceUtils.setPrefString(mContext, "user_name", mUserName.getText().toString().trim());
                PreferenceUtils.setPrefString(mContext, "uPhone", mPhone.getText().toString().trim());
                // Asks the host to show step two, with no animations.
                onFragmentChangeListener.onFragmentChange(UserFindPasswordActivity.SHOW_TWO_FRAGMENT_FLAG, 0, 0);
            } else {
                // A failed state shows the server's message and keeps the user on this step.
                TS.showShort(mContext, jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            // A reply that is not JSON is only logged; nothing is shown to the user.
            e.printStackTrace();
        }
    }
}
