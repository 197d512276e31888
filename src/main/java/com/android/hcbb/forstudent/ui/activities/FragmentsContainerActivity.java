/*
 * Hosts exactly one fragment per launch, chosen by an integer flag in the launching Intent and
 * placed in a single container view under a toolbar. onCreate sets the layout, then initToolBar
 * sets up the toolbar with a default title and back navigation, then initFragment replaces that
 * title with the Intent's title extra and commits a replace transaction. Some flags hand the
 * Intent's EXTRA bundle to the new fragment as its arguments. The others create the fragment
 * without arguments.
 */
package com.android.hcbb.forstudent.ui.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.ui.fragments.FragmentPersonalCommentList;
import com.android.hcbb.forstudent.ui.fragments.FragmentPersonalCommunityList;
import com.android.hcbb.forstudent.ui.fragments.FragmentWPLCommentInformation;
import com.android.hcbb.forstudent.ui.fragments.FragmentWSQCommunityInformation;
import com.android.hcbb.forstudent.ui.fragments.IMInformationFragment;
import com.android.hcbb.forstudent.ui.fragments.KJInformationFragment;
import com.android.hcbb.forstudent.ui.fragments.KQInformationFragment;
import com.android.hcbb.forstudent.ui.fragments.MeStudentXFJLFragment;
import com.android.hcbb.forstudent.ui.fragments.MessageLevelTwoListFragment;
import com.android.hcbb.forstudent.ui.fragments.MessagePersonalInfoFragment;
import com.android.hcbb.forstudent.ui.fragments.ResetPasswordFragment;
import com.android.hcbb.forstudent.ui.fragments.SignUpInformationFragment;
import com.android.hcbb.forstudent.ui.fragments.StudentYJFKFragment;
import com.android.hcbb.forstudent.ui.fragments.WebInformationFragment;

/**
 * 所有的Fragment都必须放入该容器中
 * <p>
 * 所使用的数据,全部通过传递Bundle对象进行数据传递
 */
public class FragmentsContainerActivity extends BaseActivity {

    /**标题name*/
    public static final String TITLE_FLAG="title_flag";
    /**
     * Key of the Bundle extra that becomes the fragment's arguments. Only flags 0 to 5 and
     * WEB_INFORMATION_FLAG read it; the other flags ignore it.
     */
    public static final String EXTRA="extra";
    /**
     * Assigned in initToolBar, so it is null until onCreate has run that method.
     */
    private Toolbar toolbar;

    /**
     * Key of the int extra that picks the fragment. When it is missing, getIntExtra yields 0, so
     * MessageLevelTwoListFragment is shown. Values 10 to 15 and anything else without a case fall
     * to default.
     */
    public static final String CHANGE_FRAGMENT_FLAG = "change_fragment_flag";
    /**MessageLevelTwoFragment解释详情*/
    public static final int MESSAGE_LEVEL_TWO_FRAGMENT_FLAG = 0;
    /**PersonalInfoFragment个人信息详情*/
    public static final int MESSAGE_PERSONAL_INFORMATION = 1;
    /**FragmentPersonalCommunityList个人社区详情*/
    public static final int PERSONAL_COMMUNITY_LIST = 2;
    /**FragmentPersonalCommentList个人评论详情*/
    public static final int PERSONAL_COMMENT_LIST = 3;
    /**FragmentWSQCommunityInformation文社区信息详情*/
    public static final int WSQ_COMMUNITY_INFORMATION_COMMENT = 4;
    /**FragmentWPLCommentInformation文评论信息详情*/
    public static final int WPL_COMMENT_INFORMATION_COMMENT = 5;

    /**XFJL学分纪录*/
    public static final int XFJL_FLAG = 6;

    /**StudentYJFKFragment反馈*/
    public static final int MESSAGE_BACK_FLAG = 7;

    /**KJInformationFragment 会议详情*/
    public static final int KJ_FLAG = 8;

    /**KQInformationFragment 考勤详情*/
    public static final int KQ_FLAG = 9;

    /**IMInformationFragmen 消息详情*/
    public static final int IM_FLAG = 16;

    /**WebInformationFragment 网页信息*/
    public static final int WEB_INFORMATION_FLAG = 17;

    /**SignUpInformationFragment 报名详情*/
    public static final int SIGN_UP_INFORMATION_FLAG = 18;

    /**ResetPasswordFragment 重置密码*/
    public static final int RESET_PASSWORD_FLAG = 19;

    /**
     * Recreated by each initFragment call. It is only committed there.
     */
    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragments_container_layout);

        // Must run before initFragment, which calls toolbar.setTitle; in the other order toolbar
        // would still be null.
        initToolBar();

        initFragment();
    }

    /**
     * Returns the toolbar found in initToolBar, or null if called before onCreate.
     */
    public Toolbar getToolbar(){
        return toolbar;
    }

    private void initFragment() {
        // fragmentManager comes from BaseActivity.
        fragmentTransaction = fragmentManager.beginTransaction();
        if (getIntent()!=null){
            // Replaces the default "第二级页面" title set in initToolBar. This happens even when
            // TITLE_FLAG is absent, since getStringExtra then returns null.
            toolbar.setTitle(getIntent().getStringExtra(TITLE_FLAG));
        }
        // Dispatches on the flag. For example, 17 builds a WebInformationFragment with the EXTRA
        // bundle as arguments, and 6 builds a MeStudentXFJLFragment with none.
        switch (getIntent().getIntExtra(CHANGE_FRAGMENT_FLAG,0)) {
            case MESSAGE_LEVEL_TWO_FRAGMENT_FLAG:
                MessageLevelTwoListFragment messageLevelTwoListFragment = new MessageLevelTwoListFragment();
                // getBundleExtra returns null when EXTRA is absent, so the fragment then gets null
                // arguments.
                messageLevelTwoListFragment.setArguments(getIntent().getBundleExtra(EXTRA));
                // replace removes any fragment already in the container and adds this one in its
                // place.
                fragmentTransaction.replace(R.id.id_fl_activity_fragments_container, messageLevelTwoListFragment);
                break;
            case MESSAGE_PERSONAL_INFORMATION:
                MessagePersonalInfoFragment messagePersonalInfoFragment = new MessagePersonalInfoFragment();
                messagePersonalInfoFragment.setArguments(getIntent().getBundleExtra(EXTRA));
                fragmentTransaction.replace(R.id.id_fl_activity_fragments_container,messagePersonalInfoFragment);
                break;
            case PERSONAL_COMMUNITY_LIST:
                FragmentPersonalCommunityList fragmentPersonalCommunityList = new FragmentPersonalCommunityList();
                fragmentPersonalCommunityList.setArguments(getIntent().getBundleExtra(EXTRA));
                fragmentTransaction.replace(R.id.id_fl_activity_fragments_container,fragmentPersonalCommunityList);
                break;
            case PERSONAL_COMMENT_LIST:
                FragmentPersonalCommentList fragmentPersonalCommentList = new FragmentPersonalCommentList();
                fragmentPersonalCommentList.setArguments(getIntent().getBundleExtra(EXTRA));
                fragmentTransaction.replace(R.id.id_fl_activity_fragments_container,fragmentPersonalCommentList);
                break;
            case WSQ_COMMUNITY_INFORMATION_COMMENT:
                FragmentWSQCommunityInformation fragmentWSQCommunityInformation = new FragmentWSQCommunityInformation();
                fragmentWSQCommunityInformation.setArguments(getIntent().getBundleExtra(EXTRA));
                fragmentTransaction.replace(R.id.id_fl_activity_fragments_container,fragmentWSQCommunityInformation);
                break;
            case WPL_COMMENT_INFORMATION_COMMENT:
                FragmentWPLCommentInformation fragmentWPLCommentInformation = new FragmentWPLCommentInformation();
                fragmentWPLCommentInformation.setArguments(getIntent().getBundleExtra(EXTRA));
                fragmentTransaction.replace(R.id.id_fl_activity_fragments_container,fragmentWPLCommentInformation);
                break;
            // From here on, only WEB_INFORMATION_FLAG passes the EXTRA bundle. Every other case
            // creates its fragment without arguments.
            case XFJL_FLAG:
                MeStudentXFJLFragment meStudentXFJLFragment = new MeStudentXFJLFragment();
                fragmentTransaction.replace(R.id.id_fl_activity_fragments_container,meStudentXFJLFragment);
                break;
            case MESSAGE_BACK_FLAG:
                StudentYJFKFragment studentYJFKFragment = new StudentYJFKFragment();
                fragmentTransaction.replace(R.id.id_fl_activity_fragments_container,studentYJFKFragment);
                break;
            case KJ_FLAG:
                KJInformationFragment kjInformationFragment = new KJInformationFragment();
                fragmentTransaction.replace(R.id.id_fl_activity_fragments_container,kjInformationFragment);
                break;
            case KQ_FLAG:
                KQInformationFragment kqInformationFragment = new KQInformationFragment();
                fragmentTransaction.replace(R.id.id_fl_activity_fragments_container,kqInformationFragment);
                break;
            case IM_FLAG:
                IMInformationFragment imInformationFragment = new IMInformationFragment();
                fragmentTransaction.replace(R.id.id_fl_activity_fragments_container,imInformationFragment);
                break;
            case WEB_INFORMATION_FLAG:
                WebInformationFragment webInformationFragment = new WebInformationFragment();
                webInformationFragment.setArguments(getIntent().getBundleExtra(EXTRA));
                fragmentTransaction.replace(R.id.id_fl_activity_fragments_container,webInformationFragment);
                break;
            case SIGN_UP_INFORMATION_FLAG:
                SignUpInformationFragment signUpInformationFragment = new SignUpInformationFragment();
                fragmentTransaction.replace(R.id.id_fl_activity_fragments_container,signUpInformationFragment);
                break;
            case RESET_PASSWORD_FLAG:
                ResetPasswordFragment resetPasswordFragment = new ResetPasswordFragment();
                fragmentTransaction.replace(R.id.id_fl_activity_fragments_container,resetPasswordFragment);
                break;
            // No fragment is added, so the transaction below commits nothing and the container
            // stays empty.
            default:
                break;
        }
        // commitAllowingStateLoss lets the commit go through even after the activity's state was
        // saved, at the cost that this change can be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Finds the toolbar, sets white title text, a placeholder title and a back icon. Tapping the
     * icon closes this activity.
     */
    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.id_tool_bar_fragments_container);

        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("第二级页面");
        toolbar.setNavigationIcon(R.drawable.img_back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish returns to whichever activity started this container.
                FragmentsContainerActivity.this.finish();
            }
        });

    }
}
