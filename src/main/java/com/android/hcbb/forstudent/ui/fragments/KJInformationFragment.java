/*
 * Shows a student's grading history below a header card with the student's face, name, level, card
 * type and branch. initView builds the adapter, switches off refresh and loading, and puts a fixed
 * row of label strings at index 0 of mArrayList. fillDataFromNet makes one list request.
 * onRequestSuccess appends each grading record after that row and fills the card from stuInfo;
 * only requestId 0 is handled.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.GradState;
import com.android.hcbb.forstudent.data.bean.KJBean;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.ui.adapters.FragmentKJAdapter;
import com.android.hcbb.forstudent.ui.views.RoundedImageView;
import com.android.hcbb.forstudent.utils.MethodUtils;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KJInformationFragment extends BaseRecyclerListFragment {
    private RoundedImageView roundedImageViewFace;
    private TextView textViewName;
    private TextView textViewLevelName;
    private TextView textViewCardName;
    private TextView textViewBranchName;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kj_information_layout,container,false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        roundedImageViewFace = ((RoundedImageView)view.findViewById(R.id.id_iv_fragment_kj_info_face));
        textViewName = ((TextView)view.findViewById(R.id.id_tv_fragment_kj_info_name));
        textViewLevelName = ((TextView)view.findViewById(R.id.id_tv_fragment_kj_info_level_Name));
        textViewCardName = ((TextView)view.findViewById(R.id.id_tv_fragment_kj_info_card_type));
        textViewBranchName = ((TextView)view.findViewById(R.id.id_tv_fragment_kj_info_branch_name));

        roundedImageViewFace.setOval(true);
        adapter = new FragmentKJAdapter(mContext,mArrayList,R.layout.fragment_kj_adpater_item_layout,new int[]{
                R.id.id_tv_fragment_kj_item_name,
                R.id.id_tv_fragment_kj_item_time,
                R.id.id_tv_fragment_kj_item_remark
        });
        // Refreshing and loading are switched off and the layout is disabled, so the page shows a
        // single load and nothing clears the label row at index 0.
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setLoading(false);
        mSwipeRefreshLayout.setEnabled(false);

        // A placeholder KJBean carries the label strings for name and time. Its remark label goes
        // through a GradState with ID 0, because the remark column is read from the record's
        // GradState. It is inserted at index 0, so server rows appended later follow it.
        KJBean kjBean = new KJBean();
        kjBean.setGradName("考级名称");
        kjBean.setGradTime("时间");

        GradState gradState = new GradState();
        gradState.setID(0);
        gradState.setName("备注");
        kjBean.setGradState(gradState);

        mArrayList.add(0,kjBean);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void fillDataFromNet() {
        ApiParams params = new ApiParams();
        params.with("uName", UserInfo.getInstance().getUserName());
        // Only the user name is sent, with no paging parameters, and request id 0 ties the reply
        // to the case below.
        userServiceManager.getListJson(0,"/api/tkd/Get_tkd_StuGrads",params);
    }

    @Override
    public void onRequestSuccess(int requestId, String content) {
        switch (requestId) {
            case 0: {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    // The adapter is notified only when rows arrived. A missing or empty list
                    // leaves just the label row, and setEmpty is not called for that case.
                    if(jsonArray != null && jsonArray.length() > 0){
                        for (int i = 0;i < jsonArray.length();i++){
                            mArrayList.add(new Gson().fromJson(jsonArray.optJSONObject(i).toString(),KJBean.class));
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // The student info is filled in only when the response has "stuInfo".
                    JSONObject jsonStuInfoObject = jsonObject.optJSONObject("stuInfo");
                    if (jsonStuInfoObject != null) {
                        MethodUtils.displayImageViewUrl(roundedImageViewFace,jsonStuInfoObject.optString("FaceImage"));
                        textViewName.setText(jsonStuInfoObject.optString("Name"));
                        // Each prefix string is put before the server value. A missing field gives
                        // optString's "", so only the prefix shows.
                        textViewLevelName.setText("目前色带："+jsonStuInfoObject.optString("LevelName"));
                        textViewCardName.setText("卡型："+jsonStuInfoObject.optString("CardName"));
                        textViewBranchName.setText(jsonStuInfoObject.optString("BranchName"));
                    }
                } catch (JSONException e) {
                    // Reached only when the content is not a JSON object. The optional lookups
                    // above never throw.
                    setEmpty();
                }

                break;
            }
        }

    }
}
