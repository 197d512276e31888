/*
 * Lets a logged-in user set a new password. Both fields must be filled and match; then the user
 * name and the new password are posted. A reply with state "1" and message "true" opens the login
 * screen and finishes both the home activity and the host. Any other reply shows its message.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.ui.activities.BaseActivity;
import com.android.hcbb.forstudent.ui.activities.HomeActivity;
import com.android.hcbb.forstudent.ui.activities.UserLoginActivity;
import com.android.hcbb.forstudent.ui.views.HandyDialog;
import com.android.hcbb.forstudent.utils.MethodUtils;
import com.android.hcbb.forstudent.utils.TS;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordFragment extends BaseFragment {

    private EditText et_password_one;
    private EditText et_password_confirm;

    @Override
    protected void initView(View view) {
        et_password_one = (EditText) view.findViewById(R.id.et_fragment_me_setting_info_reset_password_one);
        et_password_confirm = (EditText) view.findViewById(R.id.et_fragment_me_setting_info_reset_password_confirm);
        Button bt_confirm = (Button) view.findViewById(R.id.bt_fragment_me_setting_info_reset_confirm);
        bt_confirm.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me_setting_for_reset_password_layout, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_fragment_me_setting_info_reset_confirm:
                // The two field values and the two prompts are matched by position; the send goes
                // ahead only when the call returns true.
                if (MethodUtils.verifyEditTextIsEmpty(mContext, new String[]{et_password_one.getText().toString().trim(), et_password_confirm.getText().toString().trim()},
                        new String[]{"请输入新密码", "请输入确认密码"})) {
                    // Compares the trimmed texts; on a mismatch both fields are cleared, so the
                    // user types both again.
                    if (et_password_confirm.getText().toString().trim().equals(et_password_one.getText().toString().trim())) {
                        ApiParams params = new ApiParams();
                        params.with("uName", UserInfo.getInstance().getUserName()).with("uPwd", et_password_one.getText().toString().trim());
                        // Request id 1 is never checked in onRequestSuccess, since this screen
                        // sends only this one request.
                        userServiceManager.getNormalJson(1, "/api/dz/Put_tkd_PwdEdit", params);
                    } else {
                        TS.showShort(mContext, "两次密码不一致，请重新输入");
                        et_password_confirm.setText("");
                        et_password_one.setText("");
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestStart(int requestId) {
        // The progress dialog is shown at the start of every request.
        HandyDialog.getTopDialog(mContext, "正在修改密码……");
    }

    @Override
    public void onRequestSuccess(int requestId, String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            // Success needs both state "1" and message "true"; otherwise the message text is shown
            // as the error.
            if ("1".equals(jsonObject.optString("state")) && "true".equals(jsonObject.optString("message"))) {
                TS.showShort(mContext, "恭喜，修改密码成功,请重新登录");
                startActivity(new Intent(mContext, UserLoginActivity.class));
                // Depends on the static HomeActivity.mHomeActivity being set; mContext must be a
                // BaseActivity for the cast on the next line.
                HomeActivity.mHomeActivity.finish();
                ((BaseActivity) mContext).finish();
            } else {
                TS.showShort(mContext, jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            // A reply that is not JSON shows a generic server error.
            TS.showShort(mContext, "服务器异常，请稍后重试");
        }
    }
}
