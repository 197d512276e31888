/*
 * Tests the hold-to-record shoot button of VideoRecordFragment against Robolectric's shadow
 * MediaRecorder. open() must run first: it hosts the fragment in the app's container and stores
 * host, view and surface in fields. press() and the assertions then read those fields. The fake
 * SurfaceHolder never creates or destroys a surface on its own, so the test fires the surface
 * callbacks by hand. One test holds the button three seconds of looper time and expects a kept
 * file and a finishing host. The other releases at once and expects the recording dropped.
 */
package com.android.hcbb.forstudent.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.android.hcbb.forstudent.AppTestSupport;
import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.ui.activities.FragmentsContainerActivity;
import com.android.hcbb.forstudent.ui.views.MovieRecorderView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/** No screen opens VideoRecordFragment: the test hosts it in the app's fragment container. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordFragmentTest extends AppTestSupport {

    /**
     * Set by open() and read by press() and the assertions, so each test calls open() before
     * anything else.
     */
    private FragmentsContainerActivity host;
    private MovieRecorderView view;
    private SurfaceView surface;

    @Test
    public void holdingTheButtonRecordsToAFileAndReleasingEndsIt() {
        open();
        // The recorder is captured at press time so its shadow state can be checked after later
        // steps.
        MediaRecorder recorder = press(MotionEvent.ACTION_DOWN);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        File file = view.getmRecordFile();
        // The shadow records the output path, which proves the recorder writes to the view's file.
        assertEquals(file.getAbsolutePath(), shadowOf(recorder).getOutputPath());
        // Moving the main looper clock on three seconds makes the press longer than the one-second
        // minimum that the other test falls under.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        press(MotionEvent.ACTION_UP);
        // Runs what the release posted, after which the host is expected to finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
        // the closing screen's surface goes away, which stops the recorder
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks().forEach(c -> c.surfaceDestroyed(surface.getHolder()));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertTrue(file.exists());
    }

    @Test
    public void aPressUnderASecondIsDropped() {
        open();
        // Down and up follow with no clock advance, so the press lasts no looper time at all.
        MediaRecorder recorder = press(MotionEvent.ACTION_DOWN);
        press(MotionEvent.ACTION_UP);
        waitForToast("视频录制时间太短");
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        // A dropped recording leaves no file and keeps the screen open.
        assertFalse(view.getmRecordFile().exists());
        assertFalse(host.isFinishing());
    }

    private void open() {
        // With flag -1 the container is built, and the test adds the fragment itself. commitNow
        // attaches it synchronously, so its views can be found straight away.
        host = Robolectric.buildActivity(FragmentsContainerActivity.class,
                new Intent().putExtra(FragmentsContainerActivity.CHANGE_FRAGMENT_FLAG, -1)).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.id_fl_activity_fragments_container, new VideoRecordFragment()).commitNow();
        view = find(host, R.id.id_mrv_fragment_movie_record_view);
        // The view's first child is taken to be its SurfaceView; the cast fails if the layout puts
        // something else there.
        surface = (SurfaceView) view.getChildAt(0);
        // Calls surfaceCreated on every registered callback, as if the surface had appeared, since
        // the fake holder creates none.
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks().forEach(c -> c.surfaceCreated(surface.getHolder()));
    }

    /** Touches the shoot button; returns the view's recorder at that moment. */
    private MediaRecorder press(int action) {
        // MotionEvent.obtain takes downTime 0, eventTime 0, the action, x 10, y 10 and metaState
        // 0. The touch goes through dispatchTouchEvent, as a real tap would.
        find(host, R.id.id_mrv_fragment_shoot_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        // Reads the view's private mMediaRecorder field by reflection.
        return ReflectionHelpers.getField(view, "mMediaRecorder");
    }
}
