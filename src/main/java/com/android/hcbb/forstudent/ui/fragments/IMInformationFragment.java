/*
 * Lists the student's contacts from one server call and places a phone call to the one tapped.
 * fillDataFromNet sends the user-name params. onRequestSuccess appends every teacher from
 * teacheList, then the company entry, and refreshes the adapter. The adapter reports row taps back
 * through onAdapterCommunityListView with a position into the same mArrayList.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.IMBean;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.ui.adapters.BaseRecycleAdapter;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMInformationFragment extends BaseRecyclerListFragment<IMBean> {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_recycler_view_with_progress_layout, container, false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        adapter = new FragmentIMAdapter(mContext, mArrayList, R.layout.fragment_im_adapter_layout, new int[]{
                R.id.id_iv_fragment_im_face,
                R.id.id_tv_fragment_im_name,
                R.id.id_tv_fragment_im_phone,
                R.id.id_tv_fragment_im_class,
                R.id.id_ll_fragment_im_container,
        });
        // Registering this fragment is what routes row taps to onAdapterCommunityListView.
        adapter.setOnAdapterCommunityListViewListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void fillDataFromNet() {
        ApiParams apiParams = getApiParamsWithUserName();
        userServiceManager.getNormalJson(0, "/api/tkd/Get_tkd_StuMail", apiParams);
    }

    @Override
    public void onRequestSuccess(int requestId, String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONArray jsonArray = jsonObject.optJSONArray("teacheList");
            // Rows are appended, not replaced. A missing or empty teacheList adds no teachers, but
            // the company entry can still be added.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0 ; i < jsonArray.length();i++){
                    mArrayList.add(new Gson().fromJson(jsonArray.optJSONObject(i).toString(), IMBean.class));
                }
            }
            // The company entry goes last, after all teachers, when the response has one.
            JSONObject jsonObjectCompany = jsonObject.optJSONObject("companyInfo");
            if (jsonObjectCompany != null) {
                IMBean imBean = new IMBean();
                imBean.setName(jsonObjectCompany.optString("Name"));
                imBean.setMobile(jsonObjectCompany.optString("Mobile"));
                imBean.setFaceImage(jsonObjectCompany.optString("FaceImage"));
                mArrayList.add(imBean);
            }
            // The adapter is notified once after all appends. A malformed response throws in the
            // JSONObject constructor before anything is added, so the list stays as it was and no
            // empty state is set.
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdapterCommunityListView(int type, int position) {
        if(type == BaseRecycleAdapter.CONTAINER_ITEM_CLICK){
            // ACTION_CALL dials at once rather than opening the dialer, so the CALL_PHONE
            // permission must be granted. The position indexes mArrayList directly, so tapping the
            // last row calls the company's Mobile when a company entry was added.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mArrayList.get(position).getMobile())));
        }
    }
}
