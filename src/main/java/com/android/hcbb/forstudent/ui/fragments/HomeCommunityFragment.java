/*
 * Shows two tabs in a ViewPager linked to a TabLayout, each backed by a fragment built once in
 * initView. The pager adapter returns those same two instances by position and gives each tab its
 * title. When the fragment resumes, it sets the host activity's toolbar title and background.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.ui.activities.HomeActivity;

public class HomeCommunityFragment extends BaseFragment{
    private DeprecatedWSQCommunityFragment wsqCommunityFragment;
    private DeprecatedWPLCommunityFragment wplCommunityFragment;
    private ViewPager mViewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_community_layout,container,false);
    }

    @Override
    protected void initView(View view) {
        ((HomeActivity)mContext).getmToolBar().inflateMenu(R.menu.menu_main);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.id_tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Unselected tab text is black and selected tab text is red.
        tabLayout.setTabTextColors(Color.BLACK,Color.RED);
        wsqCommunityFragment = new DeprecatedWSQCommunityFragment();
        wplCommunityFragment = new DeprecatedWPLCommunityFragment();

        mViewPager = (ViewPager) view.findViewById(R.id.id_vp_fragment_community);
        // Uses the child fragment manager, so the tab fragments belong to this fragment rather
        // than to the activity.
        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(myViewPagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity)mContext).getmToolBar().setTitle("首页");
        ((HomeActivity)mContext).getmToolBar().setBackgroundColor(getResources().getColor(R.color.rb_text_selector));
    }

    class MyViewPagerAdapter extends FragmentStatePagerAdapter{

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position==0?"微社区":"微评价";
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the first stored fragment and any other position gives the second,
            // so getCount must stay 2.
            return (position==0?wsqCommunityFragment:wplCommunityFragment);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
