/*
 * Final step of password recovery. It takes a new password, lets a checkbox switch between masked
 * and plain display, and sends the password with the stored user name through the fragment's user
 * service. The JSON reply, handled in onRequestSuccess, either closes the hosting activity or
 * shows the server's message.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.ui.activities.BaseActivity;
import com.android.hcbb.forstudent.utils.PreferenceUtils;
import com.android.hcbb.forstudent.utils.TS;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFindPasswordSetupThreeFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    private EditText et_new_password;
    private CheckBox cb_show_password;
    private Button bt_submit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout_* attributes are not
        // resolved against the container.
        return inflater.inflate(R.layout.fragment_find_password_setup_three_layout, null);
    }

    @Override
    protected void initView(View view) {
        et_new_password = (EditText) view.findViewById(R.id.et_fragment_find_password_new_password);
        cb_show_password = (CheckBox) view.findViewById(R.id.cb_fragment_find_password_show);
        cb_show_password.setOnCheckedChangeListener(this);
        bt_submit = (Button) view.findViewById(R.id.bt_fragmen_find_password_submit);
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before the check, so input of only spaces counts as empty
                // and shows the toast instead of sending. The same trimmed value is what gets
                // sent.
                if (!TextUtils.isEmpty(et_new_password.getText().toString().trim())) {
                    ApiParams params = new ApiParams();
                    // The user name comes from preferences rather than from this screen. If
                    // nothing is stored, the empty default is sent.
                    params.with("uName", PreferenceUtils.getPrefString(mContext, "user_name", ""));
                    params.with("", et_new_password.getText().toString().trim());
                    userServiceManager.getNormalJson(0, "", params);
                } else {
                    TS.showShort(mContext, "新密码不能为空！");
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the characters as typed; unchecked masks them again.
        if (isChecked) {
            et_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());   //显示密码
        } else {
            et_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());   //隐藏密码
        }
        et_new_password.postInvalidate();
        // Switching the transformation method can move the cursor. Setting the selection to
        // text.length() puts it back at the end, so typing continues after the last character.
        // Only a Spannable can hold a selection, hence the check.
        CharSequence text = et_new_password.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    @Override
    public void onRequestSuccess(int requestCode,String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String state = jsonObject.optString("state");
            // Only a state of "1" counts as success: a toast is shown and the host, which must be
            // a BaseActivity, is finished. Any other state shows the reply's message field. A
            // reply that is not valid JSON only prints a stack trace, and the user sees nothing.
            if ("1".equals(state)) {
                TS.showShort(mContext, "恭喜，修改成功！");
                ((BaseActivity) mContext).finish();
            } else {
                TS.showShort(mContext, jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
