/*
 * Shows a student's latest attendance check-in in a header card and, below it, a paged list of
 * attendance records. Loading is chained. fillDataFromNet fetches the latest record as request 0,
 * and its success fills the card and then asks for a page of records as request 1, which are
 * appended and update the base pager. A label row from addFirst is kept at index 0 of mArrayList.
 * onRefresh resets the pager, clears the list, re-adds that row and restarts the chain.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.KQBean;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.data.lists.KQLists;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.ui.adapters.FragmentKQAdapter;
import com.android.hcbb.forstudent.ui.views.RoundedImageView;
import com.android.hcbb.forstudent.utils.MethodUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class KQInformationFragment extends BaseRecyclerListFragment<KQBean> {
    private RoundedImageView roundedImageViewFace;
    private TextView textViewName;
    private TextView textViewTime;
    private TextView textViewRemark;
    private TextView textViewBranchName;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kq_information_layout, container, false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        roundedImageViewFace = ((RoundedImageView) view.findViewById(R.id.id_iv_fragment_kq_info_face));
        textViewName = ((TextView) view.findViewById(R.id.id_tv_fragment_kq_info_name));
        textViewTime = ((TextView) view.findViewById(R.id.id_tv_fragment_kq_info_time));
        textViewRemark = ((TextView) view.findViewById(R.id.id_tv_fragment_kq_info_remark));
        textViewBranchName = ((TextView) view.findViewById(R.id.id_tv_fragment_kq_info_branch_name));
        roundedImageViewFace.setOval(true);
        adapter = new FragmentKQAdapter(mContext, mArrayList, R.layout.fragment_kq_adpater_item_layout, new int[]{
                R.id.id_tv_fragment_kq_item_time,
                R.id.id_tv_fragment_kq_item_remark
        });
        addFirst();
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Builds the label row with remark and time label strings. It must be re-added after any
     * clear, because server rows are only ever appended after it.
     */
    private void addFirst() {
        KQBean kqBean = new KQBean();
        kqBean.setRemark("备注");
        kqBean.setCreateTime("时间");
        mArrayList.add(0, kqBean);
    }

    @Override
    public void onRefresh() {
        // Resetting the page to 0 and clearing first keep stale records out of the new load.
        // Notifying before the request shows just the label row while it runs.
        getBasePager().setCurrentPage(0);
        mArrayList.clear();
        addFirst();
        adapter.notifyDataSetChanged();
        fillDataFromNet();
    }

    @Override
    public void fillDataFromNet() {
        ApiParams params = getApiParams();
        userServiceManager.getNormalJson(0, "/api/tkd/Get_tkd_StuAttendanceLast", params);
    }

    /**
     * Builds params holding only the user name; request 1 adds the same user name to its paged
     * params.
     */
    public ApiParams getApiParams() {
        ApiParams params = new ApiParams();
        params.with("uName", UserInfo.getInstance().getUserName());
        return params;
    }

    @Override
    public void onRequestSuccess(int requestId, String content) {
        switch (requestId) {
            case 0: {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Missing fields become "" through optString, so the labels show with empty
                    // values.
                    textViewName.setText(jsonObject.optString("Name"));
                    textViewTime.setText("打卡时间：" + jsonObject.optString("CreateTime"));
                    textViewRemark.setText("备注：" + jsonObject.optString("Remark"));
                    textViewBranchName.setText(jsonObject.optString("BranchName"));
                    MethodUtils.displayImageViewUrl(roundedImageViewFace, jsonObject.optString("FaceImage"));
                    // The list request is sent only after the latest record parses. If the first
                    // reply is not a JSON object, the exception is printed and no list is
                    // requested. The page size is fixed at 15 on top of the paging params from
                    // getParamsWithPager.
                    ApiParams params = getParamsWithPager();
                    params.with("pageSize", "15");
                    params.with("uName", UserInfo.getInstance().getUserName());
                    userServiceManager.getListJson(1, "/api/tkd/Get_tkd_StuAttendance", params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 1: {
                try {
                    // KQLists.getPagerBean is read right after this parse, so it holds the paging
                    // data from this same reply.
                    ArrayList<KQBean> tempList = KQLists.fromJson(content);
                    if (tempList != null && !tempList.isEmpty()) {
                        // Current page and page count are taken from the server's reply, not
                        // counted up locally.
                        getBasePager().setCurrentPage(KQLists.getPagerBean().getCurrentPage());
                        getBasePager().setPageCount(KQLists.getPagerBean().getPageCount());
                        mArrayList.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page, or any exception while parsing, calls setEmpty.
                        // mArrayList still keeps the label row and any earlier pages.
                        setEmpty();
                    }
                } catch (Exception e) {
                    setEmpty();
                }
                break;
            }
        }

    }
}
