/*
 * Collects feedback text and submits it from a toolbar menu item of the host activity, which must
 * be a FragmentsContainerActivity. Any item of that menu triggers the check and the post with the
 * user name. A reply with state "1" shows the server message and closes the screen. Any other
 * reply, or one that is not JSON, dismisses the dialog and keeps the screen open.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.ui.activities.BaseActivity;
import com.android.hcbb.forstudent.ui.activities.FragmentsContainerActivity;
import com.android.hcbb.forstudent.ui.views.HandyDialog;
import com.android.hcbb.forstudent.utils.MethodUtils;
import com.android.hcbb.forstudent.utils.TS;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentYJFKFragment extends BaseFragment {
    private EditText et_yjfk;

    @Override
    protected void initView(final View view) {
        // Casts the context, so hosting this fragment elsewhere throws ClassCastException.
        Toolbar toolbar = ((FragmentsContainerActivity) mContext).getToolbar();
        toolbar.inflateMenu(R.menu.menu_write_note);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                // et_yjfk is read when the item is clicked, so assigning it after the listener is
                // set is fine.
                if (MethodUtils.verifyEditTextIsEmpty(mContext, new String[]{et_yjfk.getText().toString().trim()},
                        new String[]{"请输入意见或建议！"})) {
                    userServiceManager.getNormalJson(0, "/api/dz/Put_FeedBack",
                            new ApiParams().with("uName", UserInfo.getInstance().getUserName()).with("info", et_yjfk.getText().toString().trim()));
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });
        et_yjfk = (EditText) view.findViewById(R.id.et_fragment_me_yjfk);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me_yjfk_layout, null);
    }

    @Override
    public void onRequestStart(final int requestId) {
        // Touches outside the dialog cannot cancel it while the feedback is submitted.
        HandyDialog.getTopDialog(mContext, "正在提交反馈意见……").setCanceledOnTouchOutside(false);
    }

    @Override
    public void onRequestSuccess(final int requestId, final String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            if ("1".equals(jsonObject.optString("state"))) {
                // The server's own message is shown as the success text.
                TS.showLong(mContext, jsonObject.optString("message"));
                // The dialog is dismissed before finishing so it does not outlive the activity. On
                // failure it is dismissed and the screen stays.
                finishActivity();
            } else {
                HandyDialog.dismissTopDialog();
                TS.showLong(mContext, jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            HandyDialog.dismissTopDialog();
            // A reply that is not JSON shows a fixed failure text.
            TS.showLong(mContext, "提交失败");
        }
    }

    /**
     * mContext must be a BaseActivity for this cast.
     */
    private void finishActivity() {
        HandyDialog.dismissTopDialog();
        ((BaseActivity) mContext).finish();
    }
}
