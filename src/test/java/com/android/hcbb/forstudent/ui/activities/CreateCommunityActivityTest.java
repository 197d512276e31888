/*
 * Drives the 写说说 screen end to end. Images are put into Robolectric's media store and onto disk,
 * then picked through the folder list and grid screens or written by a simulated camera app. The
 * post is then uploaded to SchoolServer and read back from its posts list. The helpers chain:
 * chooseSource opens the source dialog, pick walks ImgFileListActivity and ImgsActivity, takePhoto
 * answers the camera intent, and posted uploads and waits for the screen to finish.
 */
package com.android.hcbb.forstudent.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.hcbb.forstudent.AppTestSupport;
import com.android.hcbb.forstudent.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;

/** 写说说 with ImgFileListActivity, ImgsActivity and the camera; its images in ImageBrowseActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CreateCommunityActivityTest.ShadowScan.class)
public class CreateCommunityActivityTest extends AppTestSupport {

    /** Android scans the camera's file Uri of an app below API 30 into the media store; Robolectric can't. */
    @Implements(MediaStore.class)
    public static class ShadowScan {
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            return Uri.fromFile(file);
        }
    }

    /**
     * Writes a black PNG of the given width and 40 pixels high, creating the parent folders first
     * because the media store's path may not exist yet.
     */
    static void writeImage(String path, int width) throws Exception {
        new File(path).getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, 40, BufferedImage.TYPE_INT_RGB), "png", new File(path));
    }

    /** Images 60, 70, 80 ... pixels wide in one folder of the media store; returns their paths. */
    static List<String> addToGallery(int count) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, i + ".png");
            // Inserting the row makes the media store assign the DATA path, and the PNG is then
            // written to that path; with count 3 the files are 0.png, 1.png and 2.png, 60, 70 and
            // 80 pixels wide.
            Cursor row = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            row.moveToFirst();
            writeImage(row.getString(0), 60 + 10 * i);
            paths.add(row.getString(0));
            row.close();
        }
        return paths;
    }

    static void tap(AbsListView list, int position) {
        // Waits until the list has laid out a child at that position; the position doubles as the
        // item id.
        idleUntil("item " + position, () -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    static void chooseSource(CreateCommunityActivity create, int button) {
        find(create, R.id.iv_activity_create_community_img).performClick();
        // The dialog's left button is the gallery and its right button is the camera.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** 图库, the folder, the images at the positions, 完成; returns how many the picker allowed. */
    static int pick(CreateCommunityActivity create, int... positions) {
        chooseSource(create, R.id.bt_dialog_default_left);
        ImgFileListActivity folders = Robolectric.buildActivity(ImgFileListActivity.class,
                nextStarted(create, ImgFileListActivity.class)).setup().get();
        tap(find(folders, R.id.id_lv_activity_img_file_list), 0);
        Intent folder = nextStarted(folders, ImgsActivity.class);
        ImgsActivity images = Robolectric.buildActivity(ImgsActivity.class, folder).setup().get();
        for (int position : positions) {
            tap(find(images, R.id.id_gv_activity_imgs), position);
        }
        find(images, R.id.id_bt_activity_imgs_finish).performClick();
        // ImgsActivity was started from the folder screen, so the picker's result goes back there.
        shadowOf(folders).receiveResult(folder, Activity.RESULT_OK, null);
        // imagecount is read from the intent that started ImgsActivity: 9 when the screen holds no
        // image, 8 after one is already held.
        return folder.getIntExtra("imagecount", 0);
    }

    /** 相机: the camera app writes a photo 200 pixels wide where the intent asks. */
    static void takePhoto(CreateCommunityActivity create) throws Exception {
        chooseSource(create, R.id.bt_dialog_default_right);
        Intent camera = shadowOf(create).getNextStartedActivityForResult().intent;
        // Writes a 200-pixel-wide image at the EXTRA_OUTPUT path before the result is delivered,
        // as a camera app would.
        writeImage(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 200);
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
    }

    static void upload(CreateCommunityActivity create, String text) {
        ((EditText) find(create, R.id.et_activity_create_community_conetent)).setText(text);
        create.mToolBar.getMenu().performIdentifierAction(R.id.id_menu_upload, 0);
    }

    static JsonObject posted(CreateCommunityActivity create, String text) {
        upload(create, text);
        // The first entry of the server's posts list is taken as the new post once the screen is
        // finishing.
        idleUntil("the screen closes", create::isFinishing);
        JsonObject post = SchoolServer.get().list("posts").get(0);
        assertEquals(text, post.get("Content").getAsString());
        return post;
    }

    static CreateCommunityActivity create() {
        // Signing in first stores the account before the screen is built directly.
        signIn("zhangwei", "123456");
        return Robolectric.buildActivity(CreateCommunityActivity.class).setup().get();
    }

    @Test
    public void postWithPickedAndCameraImagesTopsTheFeedWhereItsImagesBrowse() throws Exception {
        addToGallery(3);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, signIn("zhangwei", "123456")).setup();
        RecyclerView feed = find(home.get(), R.id.id_base_recycle_view);
        idleUntil("feed", () -> feed.getChildCount() > 0);
        home.get().getmToolBar().getMenu().performIdentifierAction(R.id.id_menu_note, 0);
        CreateCommunityActivity create = Robolectric.buildActivity(CreateCommunityActivity.class,
                nextStarted(home.get(), CreateCommunityActivity.class)).setup().get();
        // Positions 0 and 2 are picked with the full 9 allowed, then the photo is added.
        assertEquals(9, pick(create, 0, 2));
        takePhoto(create);
        JsonObject post = posted(create, "练完品势拍了几张照片");
        assertEquals("恭喜，发表成功！", lastToast());
        List<String> full = new ArrayList<>();
        String widths = "";
        for (JsonElement url : post.getAsJsonArray("imgList")) {
            // The imgList URLs point at thumbnails under /smallPic; removing that segment gives
            // the full-size URLs the browser must receive.
            full.add(url.getAsString().replace("/smallPic", ""));
            widths += ImageIO.read(new URL(url.getAsString())).getWidth() + " ";
        }
        // The photo, taken last, comes first, followed by the 80 and 60 pixel picks.
        assertEquals("200 80 60 ", widths);

        // Pausing and resuming the home screen reloads the feed, and the new post must be its
        // first item.
        home.pause().resume();
        idleUntil("new post first", () -> texts(feed.getChildAt(0)).contains("练完品势拍了几张照片"));
        tap((AbsListView) feed.getChildAt(0).findViewById(R.id.id_gv_fragment_community_images), 1);
        Intent intent = nextStarted(home.get(), ImageBrowseActivity.class);
        assertEquals(full, intent.getStringArrayListExtra("images_urls_flag"));
        ImageBrowseActivity browser = Robolectric.buildActivity(ImageBrowseActivity.class, intent).setup().get();
        // Tapping the second image opens the browser at item 1 with the counter [2/3].
        assertEquals("[2/3]", texts(find(browser, R.id.id_tv_fragment_images_browser_count)).toString());
        ViewPager pager = find(browser, R.id.id_vp_fragment_image_browser_container);
        assertEquals(1, pager.getCurrentItem());
        ImageView shown = (ImageView) pager.getChildAt(0).findViewById(R.id.id_iv_def);
        // The wait ends when the pager's first child shows an 80-pixel-wide bitmap, the width of
        // the tapped image.
        idleUntil("the tapped image", () -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 80);
    }

    @Test
    public void emptyTextIsRefusedAndTextAloneIsPosted() {
        CreateCommunityActivity create = create();
        // The posts list is saved before a blank text is tried, so the unchanged list proves
        // nothing was sent.
        String posts = SchoolServer.get().list("posts").toString();
        upload(create, "   ");
        assertEquals("请输入内容……", lastToast());
        assertEquals(posts, SchoolServer.get().list("posts").toString());
        // Text with no image is posted with an empty imgList.
        assertEquals(0, posted(create, "今天休息一天").getAsJsonArray("imgList").size());
    }

    @Test
    public void aLargeSquareImageIsScaledDownAndAFileThatIsNoImageGivesItsPlaceBack() throws Exception {
        List<String> paths = addToGallery(2);
        // The first gallery file becomes a 960-pixel square and the second holds bytes that are no
        // image.
        ImageIO.write(new BufferedImage(960, 960, BufferedImage.TYPE_INT_RGB), "png", new File(paths.get(0)));
        Files.write(Paths.get(paths.get(1)), "not an image".getBytes());
        CreateCommunityActivity create = create();
        assertEquals(9, pick(create, 1, 0));
        // Of the first pick only the real image is kept, so the second pick is allowed 8.
        assertEquals(8, pick(create, 0));
        String widths = "";
        for (JsonElement url : posted(create, "两张方形照片").getAsJsonArray("imgList")) {
            widths += ImageIO.read(new URL(url.getAsString())).getWidth() + " ";
        }
        // Both posted copies of the 960-pixel square come back 480 wide.
        assertEquals("480 480 ", widths);
    }

    @Test
    public void atMostNineImagesInAll() throws Exception {
        addToGallery(9);
        CreateCommunityActivity create = create();
        takePhoto(create);
        // After the photo only 8 picks are allowed; the ninth tap brings the limit toast.
        assertEquals(8, pick(create, 0, 1, 2, 3, 4, 5, 6, 7, 8));
        assertEquals("最多只能选择8张图片", lastToast());
        // The create screen's grid then holds 9 items.
        assertEquals(9, ((AbsListView) find(create, R.id.id_gv_activity_writer_community_images)).getAdapter().getCount());
    }
}
