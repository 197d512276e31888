/*
 * Robolectric tests for the student's personal tab of the home screen and for each screen its rows
 * start, run against the SchoolServer test backend. A screen test opens the tab, clicks a row, and
 * rebuilds the FragmentsContainerActivity from the intent that click started, so it depends on the
 * row still starting that activity. Lists are read by waiting until rows are laid out, then
 * flattening row views to their texts. Expected values come either from fixed seeded text or from
 * the records SchoolServer holds for zhangwei, read through stored. One test stops the server and
 * starts it again in a finally block.
 */
package com.android.hcbb.forstudent.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.hcbb.forstudent.AppTestSupport;
import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.ui.activities.FragmentsContainerActivity;
import com.android.hcbb.forstudent.ui.activities.HomeActivity;
import com.android.hcbb.forstudent.ui.views.RoundedImageView;
import com.android.hcbb.forstudent.ui.views.SwipeRefreshLayout;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import schoolserver.SchoolServer;

/** The "我的" tab and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class HomeMyFragmentScreensTest extends AppTestSupport {

    /** Taps a row of the tab and opens the screen it starts. */
    private static FragmentsContainerActivity open(int rowId) {
        // Opens a new home screen on every call; a test that needs several screens from one home
        // uses the overload below.
        return open(openMyTab(), rowId);
    }

    /**
     * Clicks the row on the given home and builds the started FragmentsContainerActivity through
     * setup, since Robolectric records the started intent without launching it.
     */
    private static FragmentsContainerActivity open(HomeActivity home, int rowId) {
        home.findViewById(rowId).performClick();
        return Robolectric.buildActivity(FragmentsContainerActivity.class,
                nextStarted(home, FragmentsContainerActivity.class)).setup().get();
    }

    /**
     * Counts laid-out child views, not adapter items, so it returns only once at least that many
     * rows exist as views.
     */
    private static RecyclerView list(FragmentsContainerActivity screen, int rows) {
        RecyclerView list = find(screen, R.id.id_base_recycle_view);
        idleUntil(rows + " rows", () -> list.getChildCount() >= rows);
        return list;
    }

    private static List<String> row(RecyclerView list, int position) {
        // The scroll comes first because findViewHolderForAdapterPosition returns null for a
        // position with no laid-out view, and the texts call would then fail.
        list.scrollToPosition(position);
        idleUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    private static List<String> header(FragmentsContainerActivity screen, int nameId) {
        // Reads the texts of the view holding the header's name field, so the expected list covers
        // the name and the fields beside it.
        return texts((View) find(screen, nameId).getParent());
    }

    /**
     * Every record in the collection must carry a uName, since a missing one makes get return null
     * and the filter throw.
     */
    private static List<JsonObject> stored(String collection) {
        return SchoolServer.get().list(collection).stream()
                .filter(o -> o.get("uName").getAsString().equals("zhangwei")).collect(Collectors.toList());
    }

    /**
     * Name and nickname are checked as soon as the tab opens; the face check passes once the
     * drawable no longer reports a resource id, meaning a loaded image replaced the one set from
     * resources.
     */
    @Test
    public void myTabShowsTheStudentAndTheFaceOpensTheDrawer() {
        HomeActivity home = openMyTab();
        assertEquals("zhangwei", ((TextView) find(home, R.id.id_tv_fragment_index_me_name)).getText().toString());
        assertEquals("小伟", ((TextView) find(home, R.id.id_tv_fragment_index_me_nick_name)).getText().toString());
        RoundedImageView face = find(home, R.id.id_iv_fragment_index_me_face);
        // time passes and frames are drawn: the face arrives late, the drawer slides as it is drawn
        idleUntil("the face from the server", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shadowOf(face.getDrawable()).getCreatedFromResId() == -1;
        });
        face.performClick();
        idleUntil("the drawer", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            home.getWindow().getDecorView().draw(new Canvas());
            return home.getmDrawerLayout().isDrawerOpen(Gravity.LEFT);
        });
    }

    /**
     * Rows, flags and titles are parallel arrays matched by index, so an entry added to one must
     * be added to all three at the same place.
     */
    @Test
    public void eachRowOpensItsScreenWithItsTitle() {
        HomeActivity home = openMyTab();
        int[] rows = {R.id.id_bt_fragment_index_me_xfjl, R.id.id_ll_fragment_index_me_address, R.id.id_ll_fragment_index_me_kq,
                R.id.id_ll_fragment_index_me_level, R.id.id_ll_fragment_index_me_message_back,
                R.id.id_ll_fragment_index_me_sign_up_information};
        int[] flags = {6, 16, 9, 8, 7, 18};
        String[] titles = {"消费记录", "通讯录", "考勤", "考级", "意见反馈", "学籍信息"};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            Intent started = nextStarted(home, FragmentsContainerActivity.class);
            assertEquals(flags[i], started.getIntExtra(FragmentsContainerActivity.CHANGE_FRAGMENT_FLAG, -1));
            assertEquals(titles[i], started.getStringExtra(FragmentsContainerActivity.TITLE_FLAG));
        }
    }

    /**
     * The final wait only proves a second page was fetched when the seed holds more than 10
     * spending records for zhangwei, since the first page leaves the adapter at 10.
     */
    @Test
    public void spendingShowsTypeAmountAndTimeAndLoadsTheNextPageAtTheEnd() {
        FragmentsContainerActivity screen = open(R.id.id_bt_fragment_index_me_xfjl);
        assertEquals("消费记录", screen.getToolbar().getTitle().toString());
        List<JsonObject> records = stored("spending");
        RecyclerView list = list(screen, 1);
        assertEquals(10, list.getAdapter().getItemCount());
        JsonObject first = records.get(0);
        // The amount is compared through getAsDouble() + "", so a stored 120 must be shown as
        // 120.0 and a stored 35.5 as 35.5.
        assertEquals(Arrays.asList(first.get("FinanceType").getAsString(), first.get("Amount").getAsDouble() + "",
                first.get("IncomeTime").getAsString()), row(list, 0));
        // A 10000 pixel scroll moves past the last row, which is what asks for the next page.
        list.scrollBy(0, 10000);
        idleUntil("the next page", () -> list.getAdapter().getItemCount() == records.size());
    }

    /**
     * With the server stopped, the scroll to the end starts a load that fails; the swipe layout's
     * private isLoading field shows when that attempt has ended, after which the list must still
     * hold its first 10 items and a later pull must fetch the rest.
     */
    @Test
    public void aNextPageThatFailedToLoadIsAskedForAgainByTheNextPull() {
        FragmentsContainerActivity screen = open(R.id.id_bt_fragment_index_me_xfjl);
        List<JsonObject> records = stored("spending");
        RecyclerView list = list(screen, 1);
        SwipeRefreshLayout swipe = find(screen, R.id.id_base_swipe_refresh_layout);
        stopServer();
        try {
            list.scrollBy(0, 10000);
            idleUntil("the failed load", () -> !(Boolean) ReflectionHelpers.getField(swipe, "isLoading"));
        } finally {
            // Restarting in finally keeps the server up for later tests even when the wait above
            // times out.
            startServer();
        }
        assertEquals(10, list.getAdapter().getItemCount());
        // This pull after the restart must ask again for the page that failed, raising the count
        // from 10 to every stored record.
        drag(swipe, 400, 100);
        idleUntil("the next page", () -> list.getAdapter().getItemCount() == records.size());
    }

    /**
     * The contact list is seeded, so the expected texts are fixed: two teachers with name, number
     * and role, then the school with name and number. Clicking the second and third child views
     * must start ACTION_CALL intents whose tel: data carries that row's own number.
     */
    @Test
    public void contactsShowTheTeachersThenTheCompanyAndATapDialsTheRowsNumber() {
        FragmentsContainerActivity screen = open(R.id.id_ll_fragment_index_me_address);
        RecyclerView list = list(screen, 3);
        assertEquals(Arrays.asList("王强", "13700137003", "主教练", "刘芳", "13600136004", "助理教练",
                "南山跆拳道馆前台", "0755-26000000"), texts(list));
        list.getChildAt(1).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13600136004", call.getDataString());
        list.getChildAt(2).performClick();
        assertEquals("tel:0755-26000000", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    /**
     * The header shows the newest stored attendance record and the list starts with a heading row
     * followed by that same record, so the first page gives 1 + 15 items: one heading plus 15
     * records.
     */
    @Test
    public void attendanceShowsTheLastCheckInOnTopAndTheHistoryPageByPage() {
        FragmentsContainerActivity screen = open(R.id.id_ll_fragment_index_me_kq);
        List<JsonObject> records = stored("attendance");
        RecyclerView list = list(screen, 2);
        String time = records.get(0).get("CreateTime").getAsString();
        String remark = records.get(0).get("Remark").getAsString();
        assertEquals(Arrays.asList("张伟", "打卡时间：" + time, "备注：" + remark, "南山道馆"),
                header(screen, R.id.id_tv_fragment_kq_info_name));
        assertEquals(Arrays.asList("时间", "备注", time, remark), texts(list).subList(0, 4));
        assertEquals(1 + 15, list.getAdapter().getItemCount());
        list.scrollBy(0, 10000);
        idleUntil("the next page", () -> list.getAdapter().getItemCount() == 1 + records.size());
    }

    @Test
    @Config(qualifiers = "h280dp")
    public void gradingShowsTheStudentThenEachGradeWithItsStatesIcon() {
        FragmentsContainerActivity screen = open(R.id.id_ll_fragment_index_me_level);
        RecyclerView list = list(screen, 1);
        // Waiting for more than one item means grades have arrived beyond the heading row.
        idleUntil("the grades", () -> list.getAdapter().getItemCount() > 1);
        assertEquals(Arrays.asList("张伟", "目前色带：蓝带", "卡型：年卡", "南山道馆"),
                header(screen, R.id.id_tv_fragment_kj_info_name));
        // on a screen too small for all rows, scrolling to the end and back draws rows in views
        // that other rows showed
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 8);
        }
        while (list.canScrollVertically(-1)) {
            list.scrollBy(0, -8);
        }
        // The checks from here on catch any row that keeps the remark text or icon of the row its
        // view held before.
        assertEquals(Arrays.asList("红带考级", "2016-07-16", "待考"), row(list, 1));
        // seeded grades, newest first, in states 1, 2, 4, 3; the header row has no icon
        String[] states = {"备注", "待考", "已通过", "补考", "未通过"};
        // icons is indexed by adapter position like states; its first entry is a placeholder,
        // since position 0 is checked for having no icon.
        int[] icons = {0, R.drawable.img_fragment_kj_wating_level_icon, R.drawable.img_fragment_kj_haved_level_icon,
                R.drawable.img_fragment_kj_bu_level_icon, R.drawable.img_fragment_kj_failed_level_icon};
        for (int i = 0; i < 5; i++) {
            row(list, i);
            TextView remark = (TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.id_tv_fragment_kj_item_remark);
            assertEquals(states[i], remark.getText().toString());
            if (i == 0) {
                assertNull(remark.getCompoundDrawables()[0]);
            } else {
                // Index 0 of getCompoundDrawables is the left drawable, whose resource id must
                // match the row's state.
                assertEquals(icons[i], shadowOf(remark.getCompoundDrawables()[0]).getCreatedFromResId());
            }
        }
    }

    /**
     * before counts feedback from all users, so the refused whitespace-only text must leave it
     * unchanged and the screen open. The sent text carries System.nanoTime so exactly one stored
     * record matches it even if earlier runs sent the same words.
     */
    @Test
    public void feedbackRefusesEmptyTextAndASentOneIsStoredAndClosesTheScreen() {
        FragmentsContainerActivity screen = open(R.id.id_ll_fragment_index_me_message_back);
        int before = SchoolServer.get().list("feedback").size();
        TextView text = find(screen, R.id.et_fragment_me_yjfk);
        text.setText("  ");
        screen.findViewById(R.id.id_menu_upload).performClick();
        waitForToast("请输入意见或建议！");
        assertEquals(before, SchoolServer.get().list("feedback").size());
        assertFalse(screen.isFinishing());

        String info = "希望周日也开课 " + System.nanoTime();
        text.setText(info);
        screen.findViewById(R.id.id_menu_upload).performClick();
        waitForToast("提交成功，感谢您的反馈！");
        assertTrue(screen.isFinishing());
        assertEquals(1, stored("feedback").stream().filter(f -> f.get("info").getAsString().equals(info)).count());
    }

    /**
     * Setting the UserInfo singleton's name after the tab has opened makes the screens started
     * from it ask the server about a name it holds no records for. Contacts end with no items once
     * refreshing stops; grading keeps one item, its heading row.
     */
    @Test
    public void aStudentTheServerNoLongerKnowsSeesNoContactsAndNoGrades() {
        HomeActivity home = openMyTab();
        UserInfo.getInstance().setUserName("left-the-school");
        FragmentsContainerActivity contacts = open(home, R.id.id_ll_fragment_index_me_address);
        SwipeRefreshLayout swipe = find(contacts, R.id.id_base_swipe_refresh_layout);
        idleUntil("the server's answer", () -> !swipe.isRefreshing());
        assertEquals(0, ((RecyclerView) find(contacts, R.id.id_base_recycle_view)).getAdapter().getItemCount());

        FragmentsContainerActivity grading = open(home, R.id.id_ll_fragment_index_me_level);
        // grading switches its refresh off, so the server is given a moment to answer
        long later = System.currentTimeMillis() + 500;
        idleUntil("a moment", () -> System.currentTimeMillis() > later);
        assertEquals(1, ((RecyclerView) find(grading, R.id.id_base_recycle_view)).getAdapter().getItemCount());
    }

    /**
     * The 8 items are a heading row plus seven detail rows; their texts are gathered in adapter
     * order and compared as one flat list of label and value pairs.
     */
    @Test
    public void studentFileShowsTheHeaderAndTheSevenRows() {
        FragmentsContainerActivity screen = open(R.id.id_ll_fragment_index_me_sign_up_information);
        RecyclerView list = list(screen, 2);
        assertEquals(Arrays.asList("张伟", "色带：蓝带", "道馆：南山道馆", "卡次：年卡", "到期时间：2017-08-31"),
                header(screen, R.id.id_tv_fragment_sign_up_info_name));
        assertEquals(8, list.getAdapter().getItemCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            rows.addAll(row(list, i));
        }
        assertEquals(Arrays.asList("类型", "详情", "报名原因", "强身健体", "练习目的", "考取黑带", "离校原因", "暂无",
                "了解途径", "朋友介绍", "试课教练", "王教练", "性格评价", "活泼开朗，做事认真", "教学期望", "希望严格要求"), rows);
    }
}
