/*
 * A vertical layout with a camera preview surface above a horizontal progress bar, recording a
 * video clip of at most ten seconds. The surface callbacks own the camera: it is opened when the
 * surface is created, the preview restarts on each size change, and recording stops and the camera
 * is released when the surface goes away. record() unlocks the camera for a new MediaRecorder
 * writing to a temp file. A one-second tick then advances the bar and, at the limit, calls stop()
 * and the listener.
 */
package com.android.hcbb.forstudent.ui.views;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;

/**
 * 视频录制：相机预览，record()开始录制到新文件，到最长时间后自动结束
 */
public class MovieRecorderView extends LinearLayout implements SurfaceHolder.Callback {

    private static final String TAG = "MovieRecorderView";
    // 最长录制时间（秒）
    private static final int RECORD_MAX_TIME = 10;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private ProgressBar mProgressBar;
    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    private File mRecordFile;
    private int mTimeCount;
    private OnRecordFinishListener mOnRecordFinishListener;
    /**
     * Created on the constructing thread, so the timer ticks run on that thread's looper.
     */
    private Handler mHandler = new Handler();

    private Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick is one second. With a limit of 10, the tenth tick stops recording instead
            // of rescheduling, so the listener fires only on this automatic stop and not when a
            // caller invokes stop().
            mTimeCount++;
            mProgressBar.setProgress(mTimeCount);
            if (mTimeCount >= RECORD_MAX_TIME) {
                stop();
                if (mOnRecordFinishListener != null) {
                    mOnRecordFinishListener.onRecordFinish();
                }
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public MovieRecorderView(Context context) {
        this(context, null);
    }

    public MovieRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mSurfaceView = new SurfaceView(context);
        // Zero height with weight 1 gives the preview all the space the progress bar leaves.
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar counts seconds, so its maximum is the time limit.
        mProgressBar.setMax(RECORD_MAX_TIME);
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.stopPreview();
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "start preview failed", e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void openCamera() {
        try {
            // The 90 degree display orientation turns the preview for a portrait screen. On
            // failure mCamera stays null, and record() then skips attaching a camera.
            mCamera = Camera.open();
            mCamera.setDisplayOrientation(90);
        } catch (Exception e) {
            Log.e(TAG, "open camera failed", e);
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }
    }

    /**
     * 开始录制，到最长时间后调用onRecordFinish
     */
    public void record(OnRecordFinishListener onRecordFinishListener) {
        mOnRecordFinishListener = onRecordFinishListener;
        mTimeCount = 0;
        mProgressBar.setProgress(0);
        // Prefer the app's external cache directory and fall back to the internal cache when that
        // is unavailable.
        File dir = getContext().getExternalCacheDir() != null ? getContext().getExternalCacheDir() : getContext().getCacheDir();
        mMediaRecorder = new MediaRecorder();
        try {
            mRecordFile = File.createTempFile("recording", ".mp4", dir);
            if (mCamera != null) {
                // The camera must be unlocked before MediaRecorder can use it; releaseRecorder
                // locks it again.
                mCamera.unlock();
                mMediaRecorder.setCamera(mCamera);
            }
            // MediaRecorder needs this order: sources before the output format, the format before
            // size, bit rate, encoders and output file, and prepare before start.
            mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoSize(640, 480);
            mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
            // Tags the file so players rotate it to match the 90 degree preview.
            mMediaRecorder.setOrientationHint(90);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setOutputFile(mRecordFile.getAbsolutePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start recording failed", e);
            releaseRecorder();
            return;
        }
        // The first tick comes one second after recording starts.
        mHandler.postDelayed(mTimeRunnable, 1000);
    }

    /**
     * 停止录制并释放录制器，相机继续预览
     */
    public void stop() {
        // Cancelling the pending tick first means no further tick runs after a manual stop.
        mHandler.removeCallbacks(mTimeRunnable);
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // 录制时间过短时没有数据可写
                Log.e(TAG, "stop recording failed", e);
            }
            releaseRecorder();
        }
    }

    /**
     * Callable only while mMediaRecorder is set. Locking returns the camera to this view for
     * preview.
     */
    private void releaseRecorder() {
        mMediaRecorder.release();
        mMediaRecorder = null;
        if (mCamera != null) {
            mCamera.lock();
        }
    }

    /**
     * Seconds recorded so far, counted by the ticks; reset to zero by each record() call.
     */
    public int getTimeCount() {
        return mTimeCount;
    }

    /**
     * The file of the latest record() call, kept after stop so callers can read it.
     */
    public File getmRecordFile() {
        return mRecordFile;
    }

    public interface OnRecordFinishListener {
        void onRecordFinish();
    }
}
