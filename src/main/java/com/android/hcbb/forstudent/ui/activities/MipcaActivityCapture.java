/*
 * Scans QR codes from the camera preview. onCreate starts a decode HandlerThread; the camera is
 * opened by surfaceCreated on a first start and by onResume when the surface already exists.
 * Frames are requested one at a time: each is decoded on the background thread, and the outcome is
 * posted back to the main thread, which either asks for another frame or returns the text with
 * RESULT_OK and finishes. The camera is released in onPause and the decode thread quits in
 * onDestroy.
 */
package com.android.hcbb.forstudent.ui.activities;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.utils.TS;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫: decodes camera preview frames as QR codes and returns the text in extra "result".
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceHolder mSurfaceHolder;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume reads it to decide whether
     * it must open the camera itself.
     */
    private boolean mHasSurface;
    /**
     * Null while the camera is closed; closeCamera and requestPreviewFrame check for null, so
     * calls arriving after onPause do nothing.
     */
    private Camera mCamera;
    /**
     * Runs QR decoding off the main thread; because it is a single thread, frames decode strictly
     * one after another.
     */
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    /**
     * Created on the main thread by this field initializer, so decode results posted to it run
     * there.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipca_capture_layout);
        mTitleString = "扫一扫";
        initView();
        mSurfaceHolder = ((SurfaceView) findViewById(R.id.id_sv_activity_mipca_capture)).getHolder();
        mSurfaceHolder.addCallback(this);
        mDecodeThread = new HandlerThread("decode");
        mDecodeThread.start();
        // A HandlerThread has a looper only after start(), so the thread must be started before
        // this Handler is built.
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened once the surface exists; on a first start surfaceCreated does it.
        if (mHasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the camera in onPause frees it for other apps; onResume or surfaceCreated
        // opens it again.
        closeCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quit() stops the decode looper and discards decode tasks that have not started yet.
        mDecodeThread.quit();
    }

    private void openCamera() {
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none; the null, like any exception thrown here, ends up in the catch.
            mCamera = Camera.open();
            // Rotates only the on-screen preview by 90 degrees for portrait; the frame bytes given
            // to onPreviewFrame are not rotated.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
            // Starts the one-frame-at-a-time loop that onPreviewFrame continues.
            requestPreviewFrame();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases a camera that opened but failed at a later step, such as setPreviewDisplay,
            // before the screen closes.
            closeCamera();
            TS.showShort(this, "无法打开相机，请检查相机权限");
            finish();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            // Callbacks are cleared first so that no frame is delivered to this activity after
            // release.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void requestPreviewFrame() {
        if (mCamera != null) {
            // A one-shot callback delivers a single frame and then unregisters, so the next frame
            // is asked for only after the previous one is decoded, keeping at most one frame in
            // flight.
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Read here before posting, so the decode thread needs only the byte array and the size,
        // not the Camera.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                // Example: a 1280x720 preview is decoded as the whole 1280x720 frame, with no
                // crop.
                final String result = decode(data, size.width, size.height);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // No code was found, so the next frame is requested; this does nothing if
                        // the camera has been closed in the meantime.
                        if (result == null) {
                            requestPreviewFrame();
                        } else {
                            Intent intent = new Intent();
                            // The caller reads the decoded text from extra result.
                            intent.putExtra("result", result);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads a QR code from one NV21 preview frame; null when the frame holds none.
     */
    private String decode(byte[] data, int width, int height) {
        // Only the first width*height bytes, the NV21 Y plane, are used as luminance, so the
        // colour data after it is ignored; for example, a 640x480 frame uses 307,200 of its
        // 460,800 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            // HybridBinarizer turns the luminance into black and white using local thresholds
            // before QRCodeReader searches it.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // ReaderException covers not-found, checksum and format failures, and all of them are
            // treated as no code in this frame.
            return null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag stops a repeated callback from opening a second camera while the surface still
        // exists.
        if (!mHasSurface) {
            mHasSurface = true;
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview keeps the camera's own size; nothing to change here.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Tells onResume that it must wait for surfaceCreated before it opens the camera.
        mHasSurface = false;
    }
}
