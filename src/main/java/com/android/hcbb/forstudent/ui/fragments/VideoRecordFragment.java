/*
 * Press-and-hold video capture. Pressing the button starts MovieRecorderView recording. Releasing
 * keeps the clip if it is longer than one second; otherwise it deletes the file, stops recording
 * and shows a toast. A kept clip, or a recording the view itself reports finished, sends a message
 * to handler, which closes the hosting activity.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.ui.activities.BaseActivity;
import com.android.hcbb.forstudent.ui.views.MovieRecorderView;

public class VideoRecordFragment extends BaseFragment {

    private Button mShootBtn;
    private MovieRecorderView mRecorderView;
    /**
     * 录制结束后关闭所在的Activity
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ((BaseActivity)mContext).finish();
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With attachToRoot false, the container supplies layout params but the fragment system
        // adds the view itself.
        return inflater.inflate(R.layout.fragment_video_record_layout,container,false);
    }

    @Override
    protected void initView(View view) {
        mRecorderView = (MovieRecorderView) view.findViewById(R.id.id_mrv_fragment_movie_record_view);
        mShootBtn = (Button) view.findViewById(R.id.id_mrv_fragment_shoot_button);
        mShootBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The finish callback covers a recording that the view ends on its own, before the
                // button is released.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mRecorderView.record(new MovieRecorderView.OnRecordFinishListener() {
                        @Override
                        public void onRecordFinish() {
                            handler.sendEmptyMessage(1);
                        }
                    });
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // getTimeCount() must exceed 1 to keep the clip. For example, 2 is kept, while
                    // 1 or 0 goes to the discard branch.
                    if (mRecorderView.getTimeCount() > 1) {        //大于1秒
                        handler.sendEmptyMessage(1);
                    } else {
                        if (mRecorderView.getmRecordFile() != null)
                            mRecorderView.getmRecordFile().delete();        //删除视频
                        mRecorderView.stop();
                        Toast.makeText(mContext, "视频录制时间太短", Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning true consumes ACTION_DOWN. Without it, the listener would not receive
                // the ACTION_UP that ends the recording.
                return true;
            }
        });
    }

}
