/*
 * Shows a student's enrollment record: a header card with photo, name and card details, and a
 * two-column table in a recycler list. The first table row is a fixed header added in initView.
 * fillDataFromNet requests the record by user name. A reply under id 0 appends seven labeled rows
 * in a fixed order and fills the card from the "Person" object. Refresh makes no request.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.StudentInfoBean;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.ui.adapters.FragmentSignUpAdapter;
import com.android.hcbb.forstudent.ui.views.RoundedImageView;
import com.android.hcbb.forstudent.utils.MethodUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpInformationFragment extends BaseRecyclerListFragment<StudentInfoBean> {
    private RoundedImageView roundedImageView;
    private TextView tv_name;
    private TextView tv_level;
    private TextView tv_branch;
    private TextView tv_time;
    private TextView tv_end_time;


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Inflates against the container without attaching, as RecyclerView-based fragments
        // require.
        return inflater.inflate(R.layout.fragment_sign_up_information_layout, container, false);
    }

    @Override
    protected void initView(final View view) {
        super.initView(view);
        roundedImageView = (RoundedImageView) view.findViewById(R.id.id_iv_fragment_sign_up_info_face);
        tv_name = (TextView) view.findViewById(R.id.id_tv_fragment_sign_up_info_name);
        tv_level = (TextView) view.findViewById(R.id.id_tv_fragment_sign_up_info_level);
        tv_branch = (TextView) view.findViewById(R.id.id_tv_fragment_sign_up_info_branch);
        tv_time = (TextView) view.findViewById(R.id.id_tv_fragment_sign_up_info_time);
        tv_end_time = (TextView) view.findViewById(R.id.id_tv_fragment_sign_up_info_end_time);
        // The header row is added before the adapter exists, so it is always row 0 and the data
        // rows follow it.
        mArrayList.add(new StudentInfoBean("类型", "详情"));
        // The adapter gets the row layout plus two view ids, one for the type column and one for
        // the detail column.
        adapter = new FragmentSignUpAdapter(mContext, mArrayList, R.layout.fragment_sign_up_adapter_item_layout, new int[]{R.id.id_tv_fragment_sign_up_item_type, R.id.id_tv_fragment_sign_up_item_message});
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void fillDataFromNet() {
        ApiParams params = new ApiParams();
        params.with("uName", UserInfo.getInstance().getUserName());
        // Request id 0 is the only one onRequestSuccess handles.
        userServiceManager.getNormalJson(0, "/api/tkd/Get_StuSchool", params);
    }

    @Override
    public void onRequestSuccess(final int requestId, final String content) {
        if (requestId == 0) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                // new JSONObject never yields null, so the length check alone matters: a reply of
                // {} adds no rows and leaves the card as laid out.
                if (jsonObject != null && jsonObject.length() > 0) {
                    // optString gives "" for a missing key, so an absent field shows an empty
                    // detail. Each successful reply appends its seven rows after whatever the list
                    // already holds.
                    mArrayList.add(new StudentInfoBean("报名原因", jsonObject.optString("EnReasons")));
                    mArrayList.add(new StudentInfoBean("练习目的", jsonObject.optString("LearnObj")));
                    mArrayList.add(new StudentInfoBean("离校原因", jsonObject.optString("LeaveReason")));
                    mArrayList.add(new StudentInfoBean("了解途径", jsonObject.optString("Introducer")));
                    mArrayList.add(new StudentInfoBean("试课教练", jsonObject.optString("ShiKeTeacher")));
                    mArrayList.add(new StudentInfoBean("性格评价", jsonObject.optString("Personality")));
                    mArrayList.add(new StudentInfoBean("教学期望", jsonObject.optString("TeacherRequire")));
                    adapter.notifyDataSetChanged();
                    // The card is filled only when "Person" is a JSON object; otherwise its views
                    // keep their layout text.
                    JSONObject personJson = jsonObject.optJSONObject("Person");
                    if (personJson != null) {
                        tv_name.setText(personJson.optString("Name"));
                        tv_branch.setText("道馆：" + personJson.optString("BranchName"));
                        tv_level.setText("色带：" + personJson.optString("LevelName"));
                        tv_time.setText("卡次：" + personJson.optString("CardName"));
                        tv_end_time.setText("到期时间：" + personJson.optString("EndTime"));
                        MethodUtils.displayImageViewUrl(roundedImageView, personJson.optString("FaceImage"));
                    }
                }
            } catch (JSONException e) {
                // A parse failure is only logged; the list keeps its header row alone.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Refresh makes no request and just stops the spinner.
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
