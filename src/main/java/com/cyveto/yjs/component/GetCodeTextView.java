/*
 * A text button that requests an SMS verification code for the number given to setMobile, then
 * blocks repeat requests for 60 seconds. A click validates the number and sends SMS_SEND through a
 * lazily created Model; OnMessageResponse starts a Timer task that ticks once per second and posts
 * the seconds left to handler, which updates the label. Detaching from the window cancels the
 * timer.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveto.yjs.R;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.util.Check;
import com.cyveto.yjs.util.Util;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 获取验证码
 */
public class GetCodeTextView extends TextView implements View.OnClickListener,
        BusinessResponse {
    private String mobile;
    private final int verifyTime = 60;// 验证码发送倒计时
    private Timer verifyTimer;
    private Model model;

    public GetCodeTextView(Context context) {
        super(context);
        this.setOnClickListener(this);
    }

    public GetCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(this);
    }

    public GetCodeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // A cancelled Timer cannot schedule again, so the field is cleared and
            // OnMessageResponse creates a fresh one next time.
            if (verifyTimer != null) {
                verifyTimer.cancel();
                verifyTimer = null;
            }
        } catch (Exception e) {

        }

        super.onDetachedFromWindow();
    }

    private class VerfyTimerTask extends TimerTask {
        /**
         * Each task posts 60, 59, ... 0, then on its 62nd run posts -1 and cancels itself;
         * cancel() only stops later runs, so that -1 still goes out.
         */
        private int TIME_COUNT = verifyTime;

        public void run() {
            try {
                if (TIME_COUNT < 0) {
                    cancel();
                }
                handler.sendEmptyMessage(TIME_COUNT);
                TIME_COUNT--;
            } catch (Exception e) {
                e.printStackTrace();
                this.cancel();
            }
        }
    }

    /**
     * Bound to the looper of the thread that builds the view. A negative value restores the
     * default label and re-enables the view; any other value shows the seconds left and keeps the
     * view disabled so clicks cannot resend.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int time = msg.what;
            if (time < 0) {
                GetCodeTextView.this.setEnabled(true);
                GetCodeTextView.this.setText(R.string.setting_getverify);
            } else {
                GetCodeTextView.this.setText(time + "秒后重发");
                GetCodeTextView.this.setEnabled(false);
            }
        }
    };

    public void onClick(View v) {
        if (Util.isNullOrEmptyString(mobile)) {
            Toast.makeText(getContext(), "手机号码为空", Toast.LENGTH_SHORT).show();
        } else if (!Check.check_mobile(mobile)) {
            Toast.makeText(getContext(), "手机号码不正确", Toast.LENGTH_SHORT).show();
        } else {
            // The Model is created once and registers this view as its response listener.
            if (model == null) {
                model = new Model(getContext());
                model.addResponseListener(this);

            }
            HashMap<String, String> params_ = new HashMap<String, String>();
            params_.put("mobile", mobile);
            model.fetch(true, ProtocolConst.SMS_SEND, params_, false);
        }

    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        // Starts the countdown whenever this callback runs; jo and status are not read.
        if (verifyTimer == null) {
            verifyTimer = new Timer();
        }
        verifyTimer.schedule(new VerfyTimerTask(), 0, 1000);
        Toast.makeText(getContext(), "发送成功！", Toast.LENGTH_SHORT).show();

    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

}
