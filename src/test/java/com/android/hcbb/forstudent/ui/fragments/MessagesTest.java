/*
 * Robolectric tests for the messages tab, its badges and the screens its rows open: the message
 * list, a chat with a coach and a web notice page. The tab is reached by signing in as zhangwei
 * and clicking the second radio button. Rows are found by walking the decor view's tree for
 * message item containers whose texts include a title, so only rows that exist as views can be
 * found, and the tall 1000dp screen gives room for more of them. Expected values come from fixed
 * seeded text or from SchoolServer's messages and conversations collections.
 */
package com.android.hcbb.forstudent.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hcbb.forstudent.AppTestSupport;
import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.MessagePersonalInfoBean;
import com.android.hcbb.forstudent.ui.activities.FragmentsContainerActivity;
import com.android.hcbb.forstudent.ui.activities.HomeActivity;
import com.android.hcbb.forstudent.ui.views.BadgeView;
import com.android.hcbb.forstudent.ui.views.XListView;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MessagesTest extends AppTestSupport {

    /**
     * Set by openTabRow and used by tap and badges, so each test must call openTabRow first.
     */
    private HomeActivity home;

    /** Signs in as zhangwei, opens the messages tab and waits for the row with that title. */
    private View openTabRow(String title) {
        home = Robolectric.buildActivity(HomeActivity.class, signIn("zhangwei", "123456")).setup().get();
        home.getRadioGroup().getChildAt(1).performClick();
        // A one-element array lets the lambda hand the found row out, since a lambda cannot assign
        // a local variable.
        View[] row = new View[1];
        idleUntil("row " + title, () -> (row[0] = row(home.getWindow().getDecorView(), title)) != null);
        return row[0];
    }

    /**
     * Depth-first search returning the first item container, in child order, whose texts include
     * the title as a whole string; null when none matches.
     */
    private static View row(View view, String title) {
        if (view.getId() == R.id.id_ll_fragment_message_item_container && texts(view).contains(title)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row and returns the screen it started. */
    private Intent tap(View row) {
        row.performClick();
        return nextStarted(home, FragmentsContainerActivity.class);
    }

    /** Each row's title and the count its badge shows, "" when it shows none. */
    private static void badges(View view, Map<String, String> out) {
        if (view.getId() == R.id.id_ll_fragment_message_item_container) {
            // The badge is taken as the second child of the icon's parent; anything there that is
            // not a visible BadgeView counts as no badge.
            View badge = ((ViewGroup) view.findViewById(R.id.iv_fragment_message_item_icon).getParent()).getChildAt(1);
            // Titles are map keys, so two rows with the same title keep only the later one's
            // count.
            out.put(((TextView) view.findViewById(R.id.tv_fragment_message_item_name)).getText().toString(),
                    badge instanceof BadgeView && badge.getVisibility() == View.VISIBLE ? ((BadgeView) badge).getText().toString() : "");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            badges(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private Map<String, String> badges() {
        Map<String, String> out = new TreeMap<>();
        badges(home.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * counts holds every row's badge before the tap; the expected map after it is that copy with
     * only the tapped row set to "", so clearing or changing any other badge fails the wait.
     */
    @Test
    public void tabShowsRowsWithIconTextAndBadgeAndATapClearsOnlyItsBadge() {
        View row = openTabRow("夏季考级通知");
        Map<String, String> counts = badges();
        assertEquals("夏季考级定于7月16日在南山道馆举行，请各位学员提前做好准备。",
                ((TextView) row.findViewById(R.id.tv_fragment_message_item_content)).getText().toString());
        assertEquals(SchoolServer.HOST + "/img/face_admin.png",
                ((NetworkImageView) row.findViewById(R.id.iv_fragment_message_item_icon)).getImageURL());
        assertEquals("1", counts.get("夏季考级通知"));
        tap(row);
        Map<String, String> cleared = new TreeMap<>(counts);
        cleared.put("夏季考级通知", "");
        idleUntil("only its badge hidden", () -> badges().equals(cleared));
        // a refresh shows the server's counts again, each on its own row
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof HomeMessageFragment) {
                ((HomeMessageFragment) tab).onRefresh();
            }
        }
        idleUntil("the server's counts", () -> badges().equals(counts));
    }

    @Test
    public void eachTypeOpensItsScreen() {
        openTabRow("夏季考级通知");
        View root = home.getWindow().getDecorView();
        // Each case is title, expected change_fragment_flag, the key in the intent's extra bundle
        // and its expected value.
        String[][] cases = {
                {"系统消息", "0", "dzid_flag", "503"},
                {"考勤提醒", "0", "dzid_flag", "505"},
                {"评价回复", "5", "dzid_flag", "303"},
                {"夏季考级通知", "17", "web_information_url_flag", "http://api.forstudent.example/home/Get_MsgNoticeInfo/508"},
                {"王教练", "1", "dzid", "601"},
        };
        for (String[] c : cases) {
            Intent started = tap(row(root, c[0]));
            // The title is the assertion message, so a failure names the row.
            assertEquals(c[0], Integer.parseInt(c[1]), started.getIntExtra("change_fragment_flag", -1));
            assertEquals(c[0], c[3], started.getBundleExtra("extra").getString(c[2]));
        }
    }

    @Test
    public void messageListShowsTheItemsMessagesPageByPage() {
        FragmentsContainerActivity list = Robolectric.buildActivity(FragmentsContainerActivity.class,
                tap(openTabRow("系统消息"))).setup().get();
        RecyclerView recycler = find(list, R.id.id_base_recycle_view);
        // total counts zhangwei's Type 1 messages on the server; the first page must hold 10 and,
        // after a pull from the tenth item, the list must hold all of them, ending with the
        // oldest.
        long total = SchoolServer.get().list("messages").stream().filter(m -> m.get("to").getAsString()
                .equals("zhangwei") && m.get("Type").getAsInt() == 1).count();
        idleUntil("first page", () -> recycler.getAdapter().getItemCount() == 10);
        assertTrue(texts(recycler).contains("考级报名已开始，请在本周内完成报名。"));
        recycler.scrollToPosition(9);
        drag(find(list, R.id.id_base_swipe_refresh_layout), 800, 200);
        idleUntil("second page", () -> recycler.getAdapter().getItemCount() == total);
        recycler.scrollToPosition((int) total - 1);
        idleUntil("oldest at the end", () -> texts(recycler).contains("道馆将于1月30日起放寒假。"));
    }

    /** The texts of the conversation with coach_wang as the server holds it, oldest first. */
    private static List<String> conversation() {
        List<String> all = new ArrayList<>();
        for (JsonObject c : SchoolServer.get().list("conversations")) {
            if (c.get("dzID").getAsInt() == 601) {
                for (JsonElement m : c.getAsJsonArray("messages")) {
                    // Each message is inserted at the front, reversing the server's order:
                    // messages stored as c, b, a come out as a, b, c.
                    all.add(0, m.getAsJsonObject().get("Content").getAsString());
                }
            }
        }
        return all;
    }

    private static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        // Header and footer views are skipped, so only message items are cast to
        // MessagePersonalInfoBean.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            out.add(((MessagePersonalInfoBean) list.getItemAtPosition(i)).getContent());
        }
        return out;
    }

    private static String last(List<String> texts) {
        // Throws for an empty list, so callers read it only after waiting for content.
        return texts.get(texts.size() - 1);
    }

    /** The text at the bottom of the list, once it has scrolled there again a second later. */
    private static String bottomText(View list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return last(texts(list));
    }

    private XListView openChat() {
        // Opens the chat with the coach through its tab row and returns the chat's list view.
        FragmentsContainerActivity chat = Robolectric.buildActivity(FragmentsContainerActivity.class,
                tap(openTabRow("王教练"))).setup().get();
        return find(chat, R.id.lv_fragment_me_base);
    }

    @Test
    public void chatShowsTheNewestPageOldestFirstAndPullingDownPutsOlderOnesInFront() {
        XListView list = openChat();
        List<String> all = conversation();
        // The shown items must equal the last 10 of the conversation, which needs at least 10
        // messages since subList rejects a negative start.
        idleUntil("newest page", () -> shown(list).equals(all.subList(all.size() - 10, all.size())));
        assertEquals(all.get(all.size() - 1), bottomText(list));
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 100, 400);
        // After pulling down from the top, the last 20 messages must show, or the whole
        // conversation when it holds fewer, through the Math.max.
        idleUntil("older page in front", () -> shown(list).equals(all.subList(Math.max(0, all.size() - 20), all.size())));
    }

    @Test
    public void sentMessageShowsAtTheBottomAndTheServerHoldsIt() {
        XListView list = openChat();
        // getCount also counts header and footer views, so the wait is for more than those.
        idleUntil("conversation", () -> list.getCount() > 2);
        Activity chat = (Activity) list.getContext();
        ((TextView) find(chat, R.id.et_im_activity_message_content)).setText("教练，周日可以补课吗？");
        find(chat, R.id.id_bt_fragment_message_personal_send).performClick();
        // Both the server's latest conversation text and the list's last item must be the sent
        // text before the bottom of the view is checked.
        idleUntil("sent message", () -> last(conversation()).equals("教练，周日可以补课吗？")
                && last(shown(list)).equals("教练，周日可以补课吗？"));
        assertEquals("教练，周日可以补课吗？", bottomText(list));
    }

    @Test
    public void noticePageLoadsTheNoticeUrl() {
        // The notice row's screen must load the same URL the type test expects under
        // web_information_url_flag.
        FragmentsContainerActivity page = Robolectric.buildActivity(FragmentsContainerActivity.class,
                tap(openTabRow("夏季考级通知"))).setup().get();
        assertEquals("http://api.forstudent.example/home/Get_MsgNoticeInfo/508",
                shadowOf((WebView) find(page, R.id.id_wv_fragment_web_information)).getLastLoadedUrl());
    }
}
