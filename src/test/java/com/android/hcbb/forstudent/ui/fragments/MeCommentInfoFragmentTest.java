/*
 * Robolectric tests for the home screen's side drawer: the student's details, the version update,
 * changing the face photo and logging out. Each test builds HomeActivity from a signIn intent for
 * a seeded user, and most wait until the drawer shows that user's details before acting. The
 * update and photo tests follow the app through its dialogs, the DownloadManager request and the
 * gallery and crop activities, then compare the outcome with what SchoolServer holds.
 */
package com.android.hcbb.forstudent.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.hcbb.forstudent.AppTestSupport;
import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.ui.activities.ClipActivity;
import com.android.hcbb.forstudent.ui.activities.HomeActivity;
import com.android.hcbb.forstudent.ui.activities.UserLoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class MeCommentInfoFragmentTest extends AppTestSupport {

    @Test
    public void drawerShowsTheStudentAndDownloadsTheNewVersion() {
        HomeActivity home = home("zhangwei", "123456");
        // The address is the field waited on; once it reads the seeded province and city, the
        // other fields are compared.
        idleUntil("details", () -> text(home, R.id.iv_fragment_me_info_address).equals("广东省 深圳市"));
        // ids and shown are parallel arrays matched by index.
        int[] ids = {R.id.tv_fragment_me_info_name, R.id.tv_fragment_me_info_card, R.id.tv_fragment_me_info_sex,
                R.id.tv_fragment_me_info_birthday, R.id.tv_fragment_me_info_branch, R.id.iv_fragment_me_info_underwrite};
        String[] shown = {"小伟", "zhangwei", "男", "2008-05-12", "南山道馆", "坚持就是胜利"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(home, ids[i]));
        }
        // The update badge and new version text come from a separate answer, hence a second wait.
        idleUntil("red dot", () -> find(home, R.id.id_rnv_notify).getVisibility() == View.VISIBLE
                && text(home, R.id.tv_fragment_version_update_new_version).equals("新版本：1.1"));

        find(home, R.id.rl_fragment_version_update).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("新的版本: 1.1"));
        dialog.findViewById(R.id.bt_check_updata_down).performClick();
        // The download id is read from the default shared preferences under down_id and used to
        // find the request the shadow DownloadManager recorded, whose URI must be the FilePath of
        // the server's first version record.
        long id = PreferenceManager.getDefaultSharedPreferences(home).getLong("down_id", -1);
        DownloadManager.Request request = shadowOf(home.getSystemService(DownloadManager.class)).getRequest(id);
        assertEquals(SchoolServer.get().list("versions").get(0).get("FilePath").getAsString(),
                shadowOf(request).getUri().toString());
    }

    @Test
    public void unknownAddressShowsNone() {
        // Waiting for the card field to read lina keeps the address check from reading text left
        // from before the details loaded.
        HomeActivity home = home("lina", "654321");
        idleUntil("details", () -> text(home, R.id.tv_fragment_me_info_card).equals("lina"));
        assertEquals("暂无", text(home, R.id.iv_fragment_me_info_address));
    }

    @Test
    public void aGalleryPhotoIsCroppedSquareAndBecomesTheFace() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeActivity home = home("zhangwei", "123456");
        idleUntil("details", () -> text(home, R.id.tv_fragment_me_info_card).equals("zhangwei"));
        String before = UserInfo.getInstance().getFaceImage();
        find(home, R.id.iv_fragment_me_info_face).performClick();
        // The face dialog's left button starts the gallery for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_default_left).performClick();
        Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
        File photo = new File(home.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 400 by 240 image is wider than tall, so a square output shows the crop changed its
            // shape.
            Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The gallery result must make home start ClipActivity, built here in full so its clip
        // action can be clicked.
        Intent crop = nextStarted(home, ClipActivity.class);
        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, crop).setup().get();
        clip.findViewById(R.id.id_action_clip).performClick();
        idleUntil("crop", clip::isFinishing);
        Intent cropped = shadowOf(clip).getResultIntent();
        File square = new File(cropped.getStringExtra("path"));
        assertTrue(square.exists());
        Bitmap bitmap = BitmapFactory.decodeFile(square.getPath());
        assertEquals(bitmap.getWidth(), bitmap.getHeight());

        // The face must change and match FaceImage of the first users record, which the test takes
        // to be zhangwei's.
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, cropped);
        waitForToast("上传成功！");
        assertNotEquals(before, UserInfo.getInstance().getFaceImage());
        assertEquals(SchoolServer.get().list("users").get(0).get("FaceImage").getAsString(),
                UserInfo.getInstance().getFaceImage());
    }

    /**
     * Several dialogs may have been shown; the loop keeps the last one still showing that has a
     * right button, which must read as the exit label and lead to the login screen while home
     * finishes.
     */
    @Test
    public void logoutConfirmedWithExitOpensTheLoginScreen() {
        HomeActivity home = home("zhangwei", "123456");
        find(home, R.id.id_bt_fragment_me_info_logout).performClick();
        Button exit = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.bt_dialog_default_right) != null) {
                exit = (Button) dialog.findViewById(R.id.bt_dialog_default_right);
            }
        }
        assertEquals("退出", exit.getText().toString());
        exit.performClick();
        nextStarted(home, UserLoginActivity.class);
        assertTrue(home.isFinishing());
    }

    private static HomeActivity home(String name, String password) {
        return Robolectric.buildActivity(HomeActivity.class, signIn(name, password)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) find(activity, id)).getText().toString();
    }
}
