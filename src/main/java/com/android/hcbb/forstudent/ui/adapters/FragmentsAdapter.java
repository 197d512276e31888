/*
 * Switches Fragments in one container view in step with a RadioGroup, where the i-th child button
 * maps to fragments.get(i). The constructor adds and checks the starting page. After that, each
 * check change finds the button's index, adds that fragment if needed, shows it, hides the others
 * and then calls the optional OnMyCheckedChangeListener. The fragment list must hold at least as
 * many entries as the group has children.
 */
package com.android.hcbb.forstudent.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

public class FragmentsAdapter implements RadioGroup.OnCheckedChangeListener {

    private FragmentActivity activity;
    private List<Fragment> fragments;
    private int contain;
    private RadioGroup rgs;

    private int currentTab;

    public FragmentsAdapter(FragmentActivity activity, List<Fragment> fragments, int contain,
                            RadioGroup rgs, int currentId) {
        super();

        this.activity = activity;
        this.fragments = fragments;
        this.contain = contain;
        this.rgs = rgs;

        // 显示 currentId 对应的页面
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // currentId is used as an index both into fragments and into the RadioGroup's children.
        ft.add(contain, fragments.get(currentId));
        ft.commitAllowingStateLoss();

        currentTab = DEFAULT_INDEX;
        ((RadioButton) rgs.getChildAt(currentId)).setChecked(true);
        // The listener is registered only after the initial setChecked, so that check does not run
        // changeFragment and add the starting fragment a second time.
        rgs.setOnCheckedChangeListener(this);
    }

    private static final int DEFAULT_INDEX = 0;

    private OnMyCheckedChangeListener checkedChangeListener;

    public void setOnMyCheckedChangeListener(OnMyCheckedChangeListener changeListener) {
        checkedChangeListener = changeListener;
    }

    @Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// checkedId is the checked button's view id, not its index, and changeFragment maps it
		// back to an index.
		changeFragment(checkedId);
	}

	public void changeFragment(int checkedId) {
		// The index is found by matching each child's view id. If nothing matches, no transaction
		// runs but the callback below still fires.
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
                FragmentTransaction ft = obtainFragmentTransaction(i);

                Fragment fragment = fragments.get(i);
                getCurrentFragment();
                // An already added fragment is not added again; its onResume is called directly
                // instead.
                if (fragment.isAdded()) {
                    fragment.onResume();
                } else {
                    ft.add(contain, fragment);
                }
                // showTab commits its own transactions before this transaction, which may hold the
                // add, is committed.
                showTab(i);
				ft.commitAllowingStateLoss();
			}
		}
		if (checkedChangeListener != null) {
			checkedChangeListener.onMyCheckedChange(checkedId);
		}
	}

    private void showTab(int idx) {
        // A separate transaction is built and committed for each child, showing the one at idx and
        // hiding the rest. commitAllowingStateLoss lets a commit go through even after the
        // activity has saved its state.
        for (int i = 0; i < rgs.getChildCount(); i++) {
            Fragment fragment = fragments.get(i);
            FragmentTransaction ft = obtainFragmentTransaction(idx);
            if (idx == i) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
            ft.commitAllowingStateLoss();
        }
        currentTab = idx;
    }

    /**
     * 获取当前Fragment
     */
    private Fragment getCurrentFragment() {
        return fragments.get(currentTab);
    }

    /**
     * 获取一个切换碎片
     *
     * @param index
     *            新碎片的位置
     */
    private FragmentTransaction obtainFragmentTransaction(int index) {
        // Each call starts a new transaction from the activity's support FragmentManager, which
        // must be committed on its own.
        return activity.getSupportFragmentManager().beginTransaction();
    }

    // 切换时回调接口
	public interface OnMyCheckedChangeListener {
		/**
		 * Called after the switch, with the checked button's view id.
		 */
		void onMyCheckedChange(int checkedId);
	}
}
