/*
 * Tests the community feed, a post's comments and a user's posts, comparing what the screen shows
 * with the server's lists. openFeed signs in, builds the home screen, keeps it and the feed page's
 * view in fields for later steps, and waits for rows. Posts, comments and replies come from form
 * POSTs made through the server helper, and stored reads the server's records back. row scrolls to
 * a position and forces measure and layout, so the row's holder can be fetched without waiting for
 * a drawn frame.
 */
package com.android.hcbb.forstudent.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hcbb.forstudent.AppTestSupport;
import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.CommentInformationBean;
import com.android.hcbb.forstudent.data.bean.CommunityBean;
import com.android.hcbb.forstudent.ui.activities.FragmentsContainerActivity;
import com.android.hcbb.forstudent.ui.activities.HomeActivity;
import com.android.hcbb.forstudent.ui.views.XListView;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;

/** The community feed, a post's comments and a user's posts, as zhangwei; a test's own posts come through the server. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest extends AppTestSupport {

    private static final int TITLE = R.id.id_tv_fragment_community_item_title;
    private static final int MORE = R.id.id_bt_fragment_community_item_more;
    private static final int DELETE = R.id.id_iv_fragment_community_item_delete;
    /**
     * Set by openFeed. Tests read the intents that this home screen started from it.
     */
    private HomeActivity home;
    /**
     * The root view of the feed page, used to reach its swipe layout and progress bar.
     */
    private View feed;

    @Test
    public void feedShowsNewestPostsLoadsNextPagePastTheEndStopsAtTheLastAndRefreshes() throws Exception {
        RecyclerView rv = openFeed();
        View swipe = feed.findViewById(R.id.id_base_swipe_refresh_layout);
        View progress = feed.findViewById(R.id.id_base_progress_bar);
        List<JsonObject> posts = SchoolServer.get().list("posts");
        // The first page shows 10 rows.
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals(content(posts.get(0)), text(row(rv, 0), TITLE));
        // Each pass brings the last shown row on screen, drags up on the swipe layout, expects the
        // progress bar at once, then waits for more rows. The loop ends when the count reaches the
        // server's total.
        while (rv.getAdapter().getItemCount() < posts.size()) {
            int shown = rv.getAdapter().getItemCount();
            // row is called only to scroll the last row into view; its return value is not used.
            row(rv, shown - 1);
            drag(swipe, 250, 50);
            assertEquals(View.VISIBLE, progress.getVisibility());
            idleUntil("next page", () -> rv.getAdapter().getItemCount() > shown);
        }
        assertEquals(content(posts.get(posts.size() - 1)), text(row(rv, posts.size() - 1), TITLE));
        // Once every post is shown, a further drag must start no request, so the progress bar
        // stays gone.
        drag(swipe, 250, 50);
        assertEquals("no request past the last page", View.GONE, progress.getVisibility());

        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A downward drag from 20 to 600 with the list at the top is the pull-to-refresh gesture.
        drag(swipe, 20, 600);
        // Robolectric runs no view animation to its end: end the spinner's as a drawn frame would.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // The end call goes to the swipe layout's child 1. The next wait expects the list back to
        // its first page of 10 rows.
        end.invoke(((ViewGroup) swipe).getChildAt(1));
        idleUntil("first page again", () -> rv.getAdapter().getItemCount() == 10);
    }

    @Test
    public void longPostOpensWithMoreAndClosesWithLessOnlyOwnPostsDeleteAfterConfirm() throws Exception {
        // Eighty repeated characters make the post long enough to get the more button. newPost
        // returns the new post's dzID.
        String mine = newPost("zhangwei", "练".repeat(80));
        RecyclerView rv = openFeed();
        row(rv, 0).findViewById(MORE).performClick();
        assertEquals("收起", text(row(rv, 0), MORE));
        // When expanded, the title has no line limit, which shows as Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, ((TextView) row(rv, 0).findViewById(TITLE)).getMaxLines());
        row(rv, 0).findViewById(MORE).performClick();
        assertEquals("更多", text(row(rv, 0), MORE));
        List<JsonObject> posts = SchoolServer.get().list("posts");
        // For each of the first ten rows, the delete icon shows only when the server lists
        // zhangwei as that post's author.
        for (int i = 0; i < 10; i++) {
            boolean own = posts.get(i).get("author").getAsString().equals("zhangwei");
            assertEquals(own ? View.VISIBLE : View.GONE, row(rv, i).findViewById(DELETE).getVisibility());
        }

        row(rv, 0).findViewById(DELETE).performClick();
        assertEquals("是否要删除此博文？", dialogText(R.id.tv_dialog_default_title));
        assertEquals("删除", dialogText(R.id.bt_dialog_default_right));
        dialogView(R.id.bt_dialog_default_right).performClick();
        // The title in row 0 changing away from the long text shows the post left the list; stored
        // then confirms the server removed it.
        idleUntil("row gone", () -> !text(row(rv, 0), TITLE).equals("练".repeat(80)));
        assertFalse(stored("posts", "dzID", mine));
    }

    @Test
    public void commentButtonShowsPostOverCommentsSendsOneAndDeletesOnlyOwnAfterConfirm() throws Exception {
        String post = newPost("zhangwei", "求教下劈的要领");
        // A comment by another user, so the screen holds one comment the student did not write.
        server("/api/dz/Put_Com_Comment", "uName", "lina", "dzID", post, "info", "多压腿");
        row(openFeed(), 0).findViewById(R.id.id_bt_fragment_community_item_comment).performClick();
        FragmentsContainerActivity screen = Robolectric.buildActivity(FragmentsContainerActivity.class,
                nextStarted(home, FragmentsContainerActivity.class)).setup().get();
        ListView lv = find(screen, R.id.lv_fragment_me_base);
        // The post's text must appear above the comment's text.
        idleUntil("comments", () -> texts(lv).indexOf("求教下劈的要领") < texts(lv).indexOf("多压腿"));

        screen.getToolbar().getMenu().performIdentifierAction(R.id.id_menu_comment, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with nothing typed must keep the dialog open and show the empty-comment
        // toast.
        dialog.findViewById(R.id.id_bt_dialog_comfirm).performClick();
        waitForToast("请输入评论内容！");
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.id_et_dialog_content)).setText("谢谢师姐");
        dialog.findViewById(R.id.id_bt_dialog_comfirm).performClick();
        idleUntil("sent comment", () -> texts(lv).contains("谢谢师姐") && texts(lv).contains("多压腿"));
        assertTrue(stored("comments", "Content", "谢谢师姐"));

        // Positions 0 and 1 are the list's header and the post; comments follow, newest first.
        Dialog before = ShadowDialog.getLatestDialog();
        // Position 3 is the other user's older comment, and a long press there must open no
        // dialog.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(3), 3, 3);
        assertSame(before, ShadowDialog.getLatestDialog());
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(2), 2, 2);
        assertEquals("是否要删除此评论？", dialogText(R.id.tv_dialog_default_title));
        // The right button confirms the delete of the student's own comment at position 2.
        dialogView(R.id.bt_dialog_default_right).performClick();
        idleUntil("own comment gone", () -> !texts(lv).contains("谢谢师姐"));
        assertFalse(stored("comments", "Content", "谢谢师姐"));
        // The test's post is removed through the server so it does not stay at the top of the
        // feed.
        server("/api/dz/Get_Com_Del", "uName", "zhangwei", "dzID", post);
    }

    @Test
    public void commentsAndRepliesPastTheFirstPageLoadFromTheFooterUnderTheirHeaderOnce() throws Exception {
        String post = newPost("lina", "大家来评论");
        // shown newest first
        List<String> comments = IntStream.rangeClosed(1, 12).mapToObj(i -> "评论" + i).collect(Collectors.toList());
        List<String> replies = IntStream.rangeClosed(1, 12).mapToObj(i -> "回复" + i).collect(Collectors.toList());
        // Items are sent from 12 down to 1, so item 1 is the newest and a newest-first list reads
        // 1 to 12 in the same order as the lists above.
        for (int i = 11; i >= 0; i--) {
            server("/api/dz/Put_Com_Comment", "uName", "zhangwei", "dzID", post, "info", comments.get(i));
            // Each reply goes to review 302, which the second screen opens.
            server("/api/dz/Put_CmmReply_Comment", "uName", "lina", "dzID", "302", "info", replies.get(i));
        }
        row(openFeed(), 0).findViewById(R.id.id_bt_fragment_community_item_comment).performClick();
        Bundle review = new Bundle();
        review.putString("dzid_flag", "302");
        // Screen 0 is the post's comments, opened from the feed's button; screen 1 is review 302,
        // opened with flag 5.
        Intent[] screens = {nextStarted(home, FragmentsContainerActivity.class),
                new Intent().putExtra("change_fragment_flag", 5).putExtra("extra", review)};
        for (int s = 0; s < 2; s++) {
            XListView list = find(ClassReviewsTest.open(screens[s]), R.id.lv_fragment_me_base);
            idleUntil("first page", () -> items(list).size() == 10);
            View footer = list.getXListViewFooter().findViewById(R.id.xlistview_footer_content);
            // The first page holds 10 of the 12 items. The footer click must bring the other 2,
            // and the list must then equal all 12 in order, with none repeated.
            footer.performClick();
            List<String> all = s == 0 ? comments : replies;
            idleUntil("second page", () -> items(list).equals(all));
            // 2 - s gives 2 headers on the comments screen (the list header and the post) and 1 on
            // the review screen.
            assertEquals(2 - s, list.getHeaderViewsCount());
            assertEquals("the last page", View.GONE, footer.getVisibility());
        }
    }

    /** The texts of a list's rows below its headers. */
    private static List<String> items(ListView list) {
        // Indexes run from the header count up to the count minus the footers, and each item is
        // read as a CommentInformationBean.
        return IntStream.range(list.getHeaderViewsCount(), list.getCount() - list.getFooterViewsCount())
                .mapToObj(i -> ((CommentInformationBean) list.getItemAtPosition(i)).getContent()).collect(Collectors.toList());
    }

    @Test
    public void myPostsMenuListsOwnPostsExpandsOpensCommentsAndDeletesAfterConfirm() throws Exception {
        String mine = newPost("zhangwei", "踢".repeat(80));
        openFeed();
        // The toolbar's index item opens the student's own posts.
        home.getmToolBar().getMenu().performIdentifierAction(R.id.id_menu_index, 0);
        RecyclerView rv = openList(nextStarted(home, FragmentsContainerActivity.class));
        // postsOf keeps at most 10 of the server's posts by this author, in server order.
        assertEquals(postsOf("zhangwei"), titles(rv));
        row(rv, 0).findViewById(MORE).performClick();
        // The second click collapses the post again.
        row(rv, 0).findViewById(MORE).performClick();
        assertEquals("更多", text(row(rv, 0), MORE));

        row(rv, 0).findViewById(R.id.id_bt_fragment_community_item_comment).performClick();
        Intent comments = nextStarted((FragmentsContainerActivity) rv.getContext(), FragmentsContainerActivity.class);
        // The comment button opens flag 4 and carries the post as a serialized bean whose dzID
        // must match the new post.
        assertEquals(4, comments.getIntExtra("change_fragment_flag", -1));
        assertEquals(mine, "" + ((CommunityBean) comments.getBundleExtra("extra").getSerializable("community_bean")).getDzID());

        row(rv, 0).findViewById(DELETE).performClick();
        // In this list the delete label is on the left button, while in the feed it is on the
        // right.
        assertEquals("删除", dialogText(R.id.bt_dialog_default_left));
        dialogView(R.id.bt_dialog_default_left).performClick();
        idleUntil("row gone", () -> !text(row(rv, 0), TITLE).equals("踢".repeat(80)));
        assertFalse(stored("posts", "dzID", mine));
    }

    @Test
    public void faceOpensThatAuthorsPostsWithoutDelete() {
        RecyclerView list = openFeed();
        int at = 0;
        // Scans rows from the top for the first one showing this display name, so the name must
        // appear somewhere in the feed.
        while (!text(row(list, at), R.id.id_tv_fragment_community_item_uname).equals("娜娜")) {
            at++;
        }
        row(list, at).findViewById(R.id.id_iv_fragment_community_item_face).performClick();
        Intent intent = nextStarted(home, FragmentsContainerActivity.class);
        // The title extra carries the display name, while to_name carries the login name lina.
        assertEquals("娜娜", intent.getStringExtra("title_flag"));
        RecyclerView rv = openList(intent);
        assertEquals(postsOf("lina"), titles(rv));
        // Another user's posts show no delete icon.
        assertEquals(View.GONE, row(rv, 0).findViewById(DELETE).getVisibility());
        row(rv, 0).findViewById(R.id.id_iv_fragment_community_item_face).performClick();
        Intent again = nextStarted((FragmentsContainerActivity) rv.getContext(), FragmentsContainerActivity.class);
        assertEquals("lina", again.getBundleExtra("extra").getString("to_name"));
    }

    /** Signs in and returns the list of the 微社区 page of the home screen once its first rows show. */
    private RecyclerView openFeed() {
        DeprecatedWSQCommunityFragment.isRefresh = false; // a post made earlier in this JVM leaves it set
        home = Robolectric.buildActivity(HomeActivity.class, signIn("zhangwei", "123456")).setup().get();
        ViewPager pager = find(home, R.id.id_vp_fragment_community);
        // The view of the pager's first page is the feed.
        feed = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
        RecyclerView rv = (RecyclerView) feed.findViewById(R.id.id_base_recycle_view);
        idleUntil("feed rows", () -> rv.getChildCount() > 0);
        return rv;
    }

    private static RecyclerView openList(Intent intent) {
        FragmentsContainerActivity screen = Robolectric.buildActivity(FragmentsContainerActivity.class, intent).setup().get();
        RecyclerView rv = find(screen, R.id.id_base_recycle_view);
        idleUntil("posts", () -> rv.getChildCount() > 0);
        return rv;
    }

    private static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        // Without the explicit measure and layout at the current size, the scrolled-to row may
        // have no holder yet, and itemView would then be read from null.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String dialogText(int id) {
        return ((TextView) dialogView(id)).getText().toString();
    }

    private static String content(JsonObject post) {
        return post.get("Content").getAsString();
    }

    /** A form POST to the stand-in server, as another client sends it. */
    private static void server(String path, String... params) throws Exception {
        // The params alternate key and value; for example ("uName", "lina", "dzID", "7") becomes
        // uName=lina&dzID=7. Only the values are URL-encoded, and an odd count throws on the
        // missing value.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.school-portal.example" + path).openConnection();
        // setDoOutput makes the request a POST with the body written below.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // Reading the response waits for the server to finish handling the request, and a status
        // of 400 or above makes getInputStream throw.
        c.getInputStream().readAllBytes();
    }

    private static String newPost(String uName, String content) throws Exception {
        server("/api/dz/Put_ArtCreate", "uName", uName, "uTypeID", "2", "info", content);
        // This takes the server's first post to be the newest one.
        return SchoolServer.get().list("posts").get(0).get("dzID").getAsString();
    }

    private static List<String> postsOf(String uName) {
        return SchoolServer.get().list("posts").stream().filter(p -> p.get("author").getAsString().equals(uName))
                .limit(10).map(CommunityTest::content).collect(Collectors.toList());
    }

    private static List<String> titles(RecyclerView rv) {
        return IntStream.range(0, rv.getAdapter().getItemCount()).mapToObj(i -> text(row(rv, i), TITLE))
                .collect(Collectors.toList());
    }

    private static boolean stored(String collection, String key, String value) {
        // True if any record in the collection has this value under the key.
        return SchoolServer.get().list(collection).stream().anyMatch(o -> o.get(key).getAsString().equals(value));
    }
}
