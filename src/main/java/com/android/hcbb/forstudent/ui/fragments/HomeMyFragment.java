/*
 * Shows the signed-in user's profile page inside HomeActivity and sends taps on it to other
 * screens. initView reads the name and nick name from the UserInfo singleton once, and registers
 * this fragment as the click listener on the face image, two buttons and five rows. onResume
 * reloads the face image and resets the host toolbar each time the page is shown. onClick opens
 * the host's drawer, starts the scanner for a result, or opens a second-level screen with a flag
 * and a title. onActivityResult parses the scan as JSON and, for type tkdSys, sends its key with
 * the user name to the server.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.ui.activities.FragmentsContainerActivity;
import com.android.hcbb.forstudent.ui.activities.HomeActivity;
import com.android.hcbb.forstudent.ui.activities.MipcaActivityCapture;
import com.android.hcbb.forstudent.ui.views.RoundedImageView;
import com.android.hcbb.forstudent.utils.MethodUtils;
import com.android.hcbb.forstudent.utils.TS;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeMyFragment extends BaseFragment {
    /**
     * Kept as a field, unlike the other views, because onResume reloads its image. onResume
     * dereferences it, so initView must assign it before the first resume.
     */
    private RoundedImageView roundedImageView;
    /**
     * Passed to startActivityForResult for the scanner and matched again in onActivityResult. No
     * other request code is handled there.
     */
    private static final int SCANNING_REQUEST_CODE = 1;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_xiaoji_layout,container,false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume rather than once in initView, so a face image changed while
        // this page was hidden shows when it returns. These lines cast mContext to HomeActivity,
        // so hosting this fragment in any other activity throws ClassCastException.
        MethodUtils.displayImageViewUrl(roundedImageView, UserInfo.getInstance().getFaceImage());
        ((HomeActivity)mContext).getmToolBar().setTitle("我的");
        ((HomeActivity)mContext).getmToolBar().setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void initView(View view) {
        roundedImageView = ((RoundedImageView)view.findViewById(R.id.id_iv_fragment_index_me_face));
        roundedImageView.setOnClickListener(this);
        TextView textViewName = ((TextView)view.findViewById(R.id.id_tv_fragment_index_me_name));
        // Name and nick name are read only here, when the view is built, so later changes to
        // UserInfo stay hidden until the view is recreated.
        textViewName.setText(UserInfo.getInstance().getUserName());
        TextView textViewNickName = ((TextView)view.findViewById(R.id.id_tv_fragment_index_me_nick_name));
        textViewNickName.setText(UserInfo.getInstance().getNickName());
        Button scanCode = ((Button)view.findViewById(R.id.id_bt_fragment_index_me_scan));
        scanCode.setOnClickListener(this);
        Button xfjl = ((Button)view.findViewById(R.id.id_bt_fragment_index_me_xfjl));
        xfjl.setOnClickListener(this);
        LinearLayout linearLayoutAddress = ((LinearLayout)view.findViewById(R.id.id_ll_fragment_index_me_address));
        LinearLayout linearLayoutKQ = ((LinearLayout)view.findViewById(R.id.id_ll_fragment_index_me_kq));
        LinearLayout linearLayoutLevel = ((LinearLayout)view.findViewById(R.id.id_ll_fragment_index_me_level));
        LinearLayout linearLayoutMessageBack = ((LinearLayout)view.findViewById(R.id.id_ll_fragment_index_me_message_back));
        LinearLayout linearLayoutSignUpInformation = ((LinearLayout)view.findViewById(R.id.id_ll_fragment_index_me_sign_up_information));
        // All these views share this fragment as their listener, and onClick tells them apart by
        // view id.
        linearLayoutAddress.setOnClickListener(this);
        linearLayoutKQ.setOnClickListener(this);
        linearLayoutLevel.setOnClickListener(this);
        linearLayoutMessageBack.setOnClickListener(this);
        linearLayoutSignUpInformation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class's click handling runs first, before the id dispatch below.
        super.onClick(v);
        switch (v.getId()){
            case R.id.id_iv_fragment_index_me_face:
                ((HomeActivity)mContext).getmDrawerLayout().openDrawer(Gravity.LEFT);

                break;
            case R.id.id_bt_fragment_index_me_scan:
                Intent intent = new Intent();
                intent.setClass(mContext, MipcaActivityCapture.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if a scanner activity is already in the task, the
                // activities above it are cleared and that instance is reused instead of stacking
                // a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANNING_REQUEST_CODE);
                break;
            case R.id.id_bt_fragment_index_me_xfjl:
                // Each remaining case opens the same container through
                // MethodUtils.startTwoLevelActivity. The cases differ only in the
                // FragmentsContainerActivity flag, which picks the content, and in the title
                // string.
                MethodUtils.startTwoLevelActivity(mContext,FragmentsContainerActivity.XFJL_FLAG,"消费记录");
                break;
            case R.id.id_ll_fragment_index_me_address:
                MethodUtils.startTwoLevelActivity(mContext,FragmentsContainerActivity.IM_FLAG,"通讯录");
                break;
            case R.id.id_ll_fragment_index_me_kq:
                MethodUtils.startTwoLevelActivity(mContext,FragmentsContainerActivity.KQ_FLAG,"考勤");
                break;
            case R.id.id_ll_fragment_index_me_level:
                MethodUtils.startTwoLevelActivity(mContext,FragmentsContainerActivity.KJ_FLAG,"考级");
                break;
            case R.id.id_ll_fragment_index_me_message_back:
                MethodUtils.startTwoLevelActivity(mContext,FragmentsContainerActivity.MESSAGE_BACK_FLAG,"意见反馈");
                break;
            case R.id.id_ll_fragment_index_me_sign_up_information:
                MethodUtils.startTwoLevelActivity(mContext,FragmentsContainerActivity.SIGN_UP_INFORMATION_FLAG,"学籍信息");
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNING_REQUEST_CODE: {
                // Cancelled scans are ignored silently. On RESULT_OK the code reads data and its
                // extras without a null check.
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    try {
                        // The scanned text under "result" must be a JSON object. Plain text or
                        // malformed JSON throws JSONException, and the catch shows a long toast
                        // instead.
                        JSONObject jsonObject = new JSONObject(bundle.getString("result"));
                        String type = jsonObject.optString("type");
                        // Valid JSON with any other type, or with no type (optString gives ""),
                        // does nothing and shows no message.
                        if("tkdSys".equals(type)){
                            String key = jsonObject.optString("key");
                            ApiParams params = new ApiParams();
                            params.with("uName", UserInfo.getInstance().getUserName());
                            params.with("info",key);
                            // Request id 5 tags this upload for the shared request callback. This
                            // class defines no onRequestSuccess, so the reply goes to whatever the
                            // base class does with it.
                            userServiceManager.getNormalJson(5, "/api/tkd/Put_QRcode", params);
                        }
                    } catch (JSONException e) {
                        TS.showLong(mContext, "抱歉，请扫描指定的二维码");
                    }
                }
                break;

            }
        }
    }
}
