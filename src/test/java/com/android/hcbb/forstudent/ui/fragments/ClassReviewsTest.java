/*
 * Tests the class-review screens: the reviews tab on the home screen, a single review with its
 * replies, and the student's own reviews. The static helpers are package-visible, and
 * CommunityTest reuses open. reviewsTab signs in, selects tab 1 and waits for rows. replies waits
 * for a review and a given reply. reply sends text through the toolbar's comment dialog. longPress
 * returns whatever dialog is newest after the press. Results are checked on screen and also
 * against the server's "reviews" and "replies" lists.
 */
package com.android.hcbb.forstudent.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hcbb.forstudent.AppTestSupport;
import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.ui.activities.FragmentsContainerActivity;
import com.android.hcbb.forstudent.ui.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;

/** 微评价 (DeprecatedWPLCommunityFragment), a review (FragmentWPLCommentInformation), 我的评论 (FragmentPersonalCommentList). */
@RunWith(RobolectricTestRunner.class)
public class ClassReviewsTest extends AppTestSupport {

    /**
     * Builds a FragmentsContainerActivity from the given intent. The intent's change_fragment_flag
     * and extra bundle decide which screen it shows.
     */
    static FragmentsContainerActivity open(Intent intent) {
        return Robolectric.buildActivity(FragmentsContainerActivity.class, intent).setup().get();
    }

    static DeprecatedWPLCommunityFragment reviewsTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("zhangwei", "123456")).setup().get();
        ((TabLayout) find(home, R.id.id_tablayout)).getTabAt(1).select();
        // The tab's fragment is child 1 of the home content fragment's child manager, which
        // matches the selected tab 1.
        DeprecatedWPLCommunityFragment tab = (DeprecatedWPLCommunityFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.id_fl_home_content_container).getChildFragmentManager().getFragments().get(1);
        // Waiting for more than one child makes sure rows 0 and 1 exist, because the tests use
        // both.
        idleUntil("reviews", () -> tab.mRecyclerView.getChildCount() > 1);
        return tab;
    }

    /** Waits for the review on top and the reply among the replies below. */
    static ListView replies(FragmentsContainerActivity review, String reply) {
        ListView replies = find(review, R.id.lv_fragment_me_base);
        TextView top = find(review, R.id.id_tv_fragment_comment_item_content);
        // Returns only once the given reply is in the list and the review text at the top is
        // non-empty, so a caller can read either one right away.
        idleUntil("review and replies", () -> texts(replies).contains(reply) && top.length() > 0);
        return replies;
    }

    static Dialog reply(ListView replies, String text) {
        ((FragmentsContainerActivity) replies.getContext()).getToolbar().getMenu().performIdentifierAction(R.id.id_menu_comment, 0);
        // This relies on the dialog just opened being the newest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.id_et_dialog_content)).setText(text);
        dialog.findViewById(R.id.id_bt_dialog_comfirm).performClick();
        return dialog;
    }

    /** Long-presses the row at the list position (0 is the XListView header) and returns the dialog shown last. */
    static Dialog longPress(ListView list, int position) {
        // The list's children are only its visible rows, so the first visible position is
        // subtracted. With nothing scrolled, position 1 is child 1.
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        return ShadowDialog.getLatestDialog();
    }

    static String heldReplies() {
        // The server's replies rendered as JSON text, which the tests search for fragments such as
        // "review":303 followed by author and content.
        return SchoolServer.get().list("replies").toString();
    }

    @Test
    public void reviewsTabListsReviewsWhoseFaceOpensTheAuthorsReviews() {
        RecyclerView list = reviewsTab().mRecyclerView;
        // The row count equals the server's review count, so every review is on the first load.
        assertEquals(SchoolServer.get().list("reviews").size(), list.getAdapter().getItemCount());
        assertEquals("[小伟, 2016-06-19 20:30:00, 今天的课很有收获，谢谢王教练纠正我的动作。, @:, 王教练]", texts(list.getChildAt(0)).toString());
        // Tapping the face of row 1 opens that author's reviews in a new container screen.
        list.getChildAt(1).findViewById(R.id.id_iv_fragment_comment_item_face).performClick();
        FragmentsContainerActivity author = open(nextStarted((Activity) list.getContext(), FragmentsContainerActivity.class));
        RecyclerView reviews = find(author, R.id.id_base_recycle_view);
        idleUntil("刘教练's reviews", () -> reviews.getChildCount() > 0);
        assertEquals("[刘教练, 2016-06-18 20:00:00, 本周进步明显，品势动作更加规范。, @:, 娜娜]", texts(reviews.getChildAt(0)).toString());
    }

    @Test
    public void refreshReloadsTheFirstPageWithoutDoublingRows() {
        DeprecatedWPLCommunityFragment tab = reviewsTab();
        tab.onRefresh();
        // a finger on the list before the reply comes draws no row of the emptied list
        drag(tab.mRecyclerView, 300, 100);
        // The reload counts as finished once rows are back or the empty view shows. The count
        // check then catches rows that were added to the old ones instead of replacing them.
        idleUntil("reload", () -> !tab.mArrayList.isEmpty() || tab.mEmptyInforamtion.isShown());
        assertEquals(SchoolServer.get().list("reviews").size(), tab.mRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void reviewShowsRepliesAndTheStudentRepliesThenDeletesTheReply() {
        RecyclerView list = reviewsTab().mRecyclerView;
        list.getChildAt(0).findViewById(R.id.id_bt_fragment_comment_item_reply).performClick();
        ListView replies = replies(open(nextStarted((Activity) list.getContext(), FragmentsContainerActivity.class)), "不客气，继续保持。");
        // Texts 2 to 8 under the root view are the review's name, time, content and addressee
        // line, then the first reply's name, time and content.
        assertEquals("[小伟, 2016-06-19 20:30:00, 今天的课很有收获，谢谢王教练纠正我的动作。, @: 王教练, 王教练, 2016-06-19 21:00:00, 不客气，继续保持。]",
                texts(replies.getRootView()).subList(2, 9).toString());
        reply(replies, "谢谢王教练的指导");
        idleUntil("own reply", () -> texts(replies).contains("谢谢王教练的指导"));
        // The stored record must tie the student's reply to review 303.
        assertTrue(heldReplies().contains("\"review\":303,\"author\":\"zhangwei\",\"Content\":\"谢谢王教练的指导\""));
        // Position 1, just below the header, holds the student's new reply; the right button
        // confirms the delete.
        longPress(replies, 1).findViewById(R.id.bt_dialog_default_right).performClick();
        idleUntil("reply gone", () -> !texts(replies).contains("谢谢王教练的指导"));
        // Deleting the student's reply must leave the coach's reply in place.
        assertTrue(!heldReplies().contains("谢谢王教练的指导") && texts(replies).contains("不客气，继续保持。"));
    }

    @Test
    public void aReplySentBeforeTheReviewHasLoadedGoesToTheOpenedReview() {
        // The returned intent is not needed; the call is made only to sign in.
        signIn("zhangwei", "123456");
        Bundle extra = new Bundle();
        // Review 301 is passed by id, and flag 5 opens the review screen.
        extra.putString("dzid_flag", "301");
        // the review's details fail to load, as with no network at first
        stopServer();
        FragmentsContainerActivity review;
        try {
            review = open(new Intent().putExtra("change_fragment_flag", 5).putExtra("extra", extra));
            // Idles for 500 ms of real time so the failed load runs its course before the server
            // comes back.
            long later = System.currentTimeMillis() + 500;
            idleUntil("a moment", () -> System.currentTimeMillis() > later);
        } finally {
            // The finally block restarts the server even if building the screen throws, so later
            // tests can still reach it.
            startServer();
        }
        // nanoTime makes the text unique, so a reply left by an earlier run cannot satisfy the
        // wait.
        String text = "周六的课我会准时到 " + System.nanoTime();
        ListView replies = find(review, R.id.lv_fragment_me_base);
        reply(replies, text);
        // The reply must be stored under review 301 even though the review's details never loaded.
        idleUntil("the reply", () -> heldReplies().contains("\"review\":301,\"author\":\"zhangwei\",\"Content\":\"" + text + "\""));
    }

    @Test
    public void emptyReplyIsRefusedAndOnlyOwnRepliesOfferACancellableDelete() {
        signIn("zhangwei", "123456");
        Bundle extra = new Bundle();
        extra.putString("dzid_flag", "301");
        ListView replies = replies(open(new Intent().putExtra("change_fragment_flag", 5).putExtra("extra", extra)), "收到，我会多练习收腿。");
        // A snapshot of the server's replies, compared at the end to show that neither the empty
        // reply nor the cancelled delete changed anything.
        String held = heldReplies();
        Dialog dialog = reply(replies, "");
        waitForToast("请输入回复内容！");
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // The first text in the list is the coach's name, so the reply at position 1 is not the
        // student's.
        assertEquals("王教练", texts(replies).get(0));
        // A long press on someone else's reply opens nothing new, so the newest dialog is still
        // the closed reply dialog.
        assertSame(dialog, longPress(replies, 1));
        // Position 2 is the student's own reply; the left button cancels the delete.
        longPress(replies, 2).findViewById(R.id.bt_dialog_default_left).performClick();
        long later = System.currentTimeMillis() + 500;
        idleUntil("a moment", () -> System.currentTimeMillis() > later);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing() && held.equals(heldReplies()));
    }

    @Test
    public void myReviewsListsOwnReviewsWhoseReplyIconAndFaceOpenTheReviewAndTheAuthor() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("zhangwei", "123456")).setup().get();
        // The home toolbar's comment item opens the student's own reviews.
        home.getmToolBar().getMenu().performIdentifierAction(R.id.id_menu_comment, 0);
        FragmentsContainerActivity mine = open(nextStarted(home, FragmentsContainerActivity.class));
        RecyclerView list = find(mine, R.id.id_base_recycle_view);
        idleUntil("own reviews", () -> list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.id_bt_fragment_comment_item_reply).performClick();
        replies(open(nextStarted(mine, FragmentsContainerActivity.class)), "不客气，继续保持。");
        list.getChildAt(0).findViewById(R.id.id_iv_fragment_comment_item_face).performClick();
        Intent author = nextStarted(mine, FragmentsContainerActivity.class);
        // Tapping the face here starts flag 3 for the student's own name, the reviews-by-author
        // screen.
        assertEquals(3, author.getIntExtra("change_fragment_flag", 0));
        assertEquals("zhangwei", author.getBundleExtra("extra").getString("to_name"));
    }
}
