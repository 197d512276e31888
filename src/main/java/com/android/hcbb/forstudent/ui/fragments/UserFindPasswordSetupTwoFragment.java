/*
 * Second step of password recovery. It asks SMSSDK to text a code to the phone number stored in
 * preferences, counts the send button down once a second, and submits the entered code. The SDK's
 * result callback is posted to the UI thread and, on success, tells the host to show step three.
 * setDefault stops the countdown, clears the input and unregisters the callback. It runs on
 * success, when the fragment is hidden and when its view is destroyed. Showing the fragment again
 * re-registers the same handler.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.interfaces.OnFragmentChangeListener;
import com.android.hcbb.forstudent.ui.activities.UserFindPasswordActivity;
import com.android.hcbb.forstudent.utils.MethodUtils;
import com.android.hcbb.forstudent.utils.PreferenceUtils;
import com.android.hcbb.forstudent.utils.TS;

import java.util.Timer;
import java.util.TimerTask;

public class UserFindPasswordSetupTwoFragment extends BaseFragment {

    private Button bt_next;
    private Button bt_send;
    private EditText et_code;
    private EventHandler eventHandler;
    private Timer timer;
    /**
     * Created with the fragment, so the timer thread's ticks are posted back to this thread to
     * change the button.
     */
    private Handler mHandler = new Handler();
    /**
     * Seconds left on the resend countdown. It is reset to 60 by setDefault and when a countdown
     * reaches 0.
     */
    private int count = 60;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_password_setup_two_layout, null);
    }

    @Override
    protected void initView(View view) {
        // The SDK must be initialised before the event handler is registered below.
        SMSSDK.initSDK(mContext, "", "");
        // afterEvent may arrive off the UI thread. Posting through this Handler runs the view work
        // on the thread that created it.
        final Handler handler = new Handler();
        eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, final int result, Object data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A result is acted on only while the code field holds text. Only the
                        // result value is checked, not which event produced it.
                        if (!TextUtils.isEmpty(et_code.getText().toString().trim())) {
                            // -1：验证成功
                            if (result == SMSSDK.RESULT_COMPLETE) {
                                // Resetting first stops the countdown and unregisters this
                                // callback before the host switches to step three.
                                setDefault();
                                ((OnFragmentChangeListener) mContext).onFragmentChange(
                                        UserFindPasswordActivity.SHOW_THREE_FRAGMENT_FLAG, 0, 0);
                            } else {
                                // A failed check empties the field so the next code is typed
                                // fresh.
                                et_code.setText(null);
                                TS.showShort(mContext, "");
                            }
                        }
                    }
                });
            }
        };
        SMSSDK.registerEventHandler(eventHandler);
        bt_next = (Button) view.findViewById(R.id.bt_fragment_find_password_next);
        bt_send = (Button) view.findViewById(R.id.bt_fragment_find_password_send_code);
        et_code = (EditText) view.findViewById(R.id.et_fragment_find_password_code);
        bt_next.setOnClickListener(this);
        bt_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The phone number is read again on every click, with an empty default if none is stored.
        super.onClick(v);
        String phone = PreferenceUtils.getPrefString(mContext, "uPhone", "");
        switch (v.getId()) {
            case R.id.bt_fragment_find_password_next:       //提交验证码
                if (MethodUtils.verifyEditTextIsEmpty(mContext, new String[]{et_code.getText().toString().trim()},
                        new String[]{"验证码不能为空！"})) {
                    // The SDK reports the outcome through eventHandler, not as a return value
                    // here.
                    SMSSDK.submitVerificationCode("86", phone, et_code.getText().toString());
                }
                break;
            case R.id.bt_fragment_find_password_send_code:      //获取短信验证码
                // The toast appears as soon as the request is made, not when the SDK confirms
                // delivery.
                SMSSDK.getVerificationCode("86", phone);
                TS.showShort(mContext, "短信已发送，请注意接收！");
                // The first tick runs at once (delay 0) and disables the button; later ticks
                // follow every 1000 ms. Only the newest Timer is kept in the field.
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Trace: ticks show 60, 59, down to 1. At 0 the text is cleared,
                                // the button is re-enabled, count is set to 60 and the timer is
                                // cancelled. The count-- below then still runs, leaving 59 for a
                                // later countdown unless setDefault resets it.
                                bt_send.setText(count + "");
                                if (count == 0) {
                                    count = 60;
                                    bt_send.setText("");
                                    bt_send.setEnabled(true);
                                    timer.cancel();
                                } else {
                                    bt_send.setEnabled(false);
                                }
                                count--;
                            }
                        });
                    }
                }, 0, 1000);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding unregisters the SMS callback. Showing again must re-register it, or results would
        // never reach this fragment.
        if (hidden) {
            setDefault();
        } else {
            SMSSDK.registerEventHandler(eventHandler);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the timer and unregisters before the views it touches are torn down.
        setDefault();
        super.onDestroyView();
    }

    /**
     * 重置倒计时和验证码输入，并注销短信回调
     */
    public void setDefault() {
        // The button and field are reset only once a countdown has been started (timer non-null).
        // The handler is unregistered in every case.
        if (timer != null && eventHandler != null) {
            bt_send.setText("点击发送验证码");
            bt_send.setEnabled(true);
            et_code.setText(null);
            count = 60;
            timer.cancel();
        }
        SMSSDK.unregisterEventHandler(eventHandler);
    }
}
