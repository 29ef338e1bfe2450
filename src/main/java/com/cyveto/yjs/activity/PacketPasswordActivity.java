/*
 * Lets the user set (type 0) or change (any other type) a wallet transaction password, confirmed
 * by an SMS code. onCreate reads the mode and an optional phone number from the intent, binds two
 * forms and shows the one for the mode; with no phone extra it asks the user-info model, and
 * OnMessageResponse later fills in the masked number. Either get-code button sends an SMS through
 * the setting model and starts a one-second TimerTask that posts messages to MyHandler, which
 * relabels both buttons from the shared CODE_TIME counter. A commit button checks its form, builds
 * a JSON body for the packet model, and a successful reply posts an EventBus event and closes the
 * screen.
 */
package com.cyveto.yjs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.model.PacketModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.model.SettingModel;
import com.cyveto.yjs.model.UserInfoModel;
import com.cyveto.yjs.util.Check;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.external.maxwin.view.XListView.IXListViewListener;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.MyDialog;
import com.braneza.BeeFramework.view.ToastView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the three listener interfaces, only onClick and OnMessageResponse do work here; onLoadMore
 * and onRefresh have empty bodies.
 */
public class PacketPasswordActivity extends Activity implements
        IXListViewListener, OnClickListener, BusinessResponse
{
    protected Context mContext;

    /**
     * Used only when the intent lacks a phone number: its user-info reply supplies mobile_phone.
     */
    private UserInfoModel profileModel;
    private SettingModel settingModel;

    private ImageView back;
    private TextView title;

    /**
     * Holds the set-password form: phone, SMS code, new password and its repeat.
     */
    private OneViewHolder oneViewHolder;
    /**
     * Holds the change-password form, which adds an old-password field to the set form's fields.
     */
    private TwoViewHolder twoViewHolder;

    // 计时器
    private Timer codeTimer;
    /**
     * Rebuilt on every get-code tap; both forms share this field and codeTimer.
     */
    private TimerTask codeTimerTask;

    // 验证码计时
    private int CODE_TIME = 60;
    /**
     * Built in onCreate on the main thread, so the no-argument Handler binds to the main Looper
     * and its messages are handled there.
     */
    private MyHandler myHandler;

    private PacketModel packetModel;
    private SharedPreferences shared;
    private String uid;

    /**
     * Also passed to updatePacketPwd and used to pick the success toast.
     */
    private int type; // 0 设置， 1 修改
    private MyDialog mDialog;
    /**
     * Taken from the intent, else from the user-info reply, else from the typed phone at commit
     * time; once set, get-code sends to it instead of the field text.
     */
    private String mobile_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_packet_pwd);

        Intent intent = getIntent();
        // With no "type" extra the screen opens in set mode (0).
        type = intent.getIntExtra("type", 0);
        mobile_phone = intent.getStringExtra("mobile_phone");

        profileModel = new UserInfoModel(this);
        profileModel.addResponseListener(this);
        // Checks for the extra's presence, not its value: an extra that is present but empty skips
        // the fetch and leaves both phone fields editable.
        if(!intent.hasExtra("mobile_phone")) {
            profileModel.fetchUserInfo(true);
        }

        title = (TextView) findViewById(R.id.top_view_text);
        title.setText("交易密码修改");

        back = (ImageView) findViewById(R.id.top_view_back);
        back.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        oneViewHolder = new OneViewHolder();
        oneViewHolder.oneView = findViewById(R.id.pack_one_view);
        oneViewHolder.one_text_phone = (EditText) findViewById(R.id.pack_one_phone);
        oneViewHolder.one_text_code = (EditText) findViewById(R.id.pack_one_code);
        oneViewHolder.one_text_pwd = (EditText) findViewById(R.id.pack_one_pwd);
        oneViewHolder.one_text_repwd = (EditText) findViewById(R.id.pack_one_repwd);
        oneViewHolder.one_bn_getcode = (Button) findViewById(R.id.pack_one_getcode);
        oneViewHolder.one_bn_commit = (Button) findViewById(R.id.pack_one_commit);

        oneViewHolder.one_bn_getcode.setOnClickListener(this);
        oneViewHolder.one_bn_commit.setOnClickListener(this);

        twoViewHolder = new TwoViewHolder();
        twoViewHolder.twoView = findViewById(R.id.pack_two_view);
        twoViewHolder.two_text_phone = (EditText) findViewById(R.id.pack_two_phone);
        twoViewHolder.two_text_code = (EditText) findViewById(R.id.pack_two_code);
        twoViewHolder.two_text_oldpwd = (EditText) findViewById(R.id.pack_two_oldpwd);
        twoViewHolder.two_text_newpwd = (EditText) findViewById(R.id.pack_two_newpwd);
        twoViewHolder.two_text_renewpwd = (EditText) findViewById(R.id.pack_two_newpwd_re);
        twoViewHolder.two_bn_getcode = (Button) findViewById(R.id.pack_two_getcode);
        twoViewHolder.two_bn_commit = (Button) findViewById(R.id.pack_two_commit);

        twoViewHolder.two_bn_getcode.setOnClickListener(this);
        twoViewHolder.two_bn_commit.setOnClickListener(this);

        shared = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        // Only 0 shows the set form; every other value shows the change form.
        if (type == 0)
        {
            oneViewHolder.oneView.setVisibility(View.VISIBLE);
            twoViewHolder.twoView.setVisibility(View.GONE);
        }
        else
        {
            oneViewHolder.oneView.setVisibility(View.GONE);
            twoViewHolder.twoView.setVisibility(View.VISIBLE);
        }

        if (packetModel == null)
        {
            packetModel = new PacketModel(this);
        }

        settingModel = new SettingModel(this);

        packetModel.addResponseListener(this);

        // Read from the "userInfo" preferences; an absent key gives an empty string.
        uid = shared.getString("uid", "");

        myHandler = new MyHandler();

        // With a phone from the intent the fields are masked and locked now; with none this is a
        // no-op until the user-info reply calls it again.
        resetMobileView();
    }

    private void resetMobileView()
    {
        // Keeps the first and last three characters around five asterisks, e.g. "13812345678" (11
        // chars) becomes "138*****678". Numbers of three characters or fewer are shown unmasked,
        // and a four-character "1234" becomes "123*****234". Disabling the fields matters:
        // get-code tests isEnabled() to decide whether to send to the typed text or to
        // mobile_phone, since the field now holds only the masked form.
        if (mobile_phone != null && !mobile_phone.equals(""))
        {
            int len = mobile_phone.length();
            String mobile_phone1 = mobile_phone;
            if (len > 3)
            {
                mobile_phone1 = mobile_phone.substring(0, 3) + "*****" + mobile_phone.substring(len - 3, len);
            }

            twoViewHolder.two_text_phone.setText(mobile_phone1);
            twoViewHolder.two_text_phone.setFocusable(false);
            twoViewHolder.two_text_phone.setEnabled(false);

            oneViewHolder.one_text_phone.setFocusable(false);
            oneViewHolder.one_text_phone.setText(mobile_phone1);
            oneViewHolder.one_text_phone.setEnabled(false);
        }

    }

    @Override
    public void onClick(View v)
    {
        ToastView toast;
        switch (v.getId())
        {
            case R.id.pack_one_getcode:
            {
                // An enabled field means no stored number, so the typed one must pass the empty
                // and Check.check_mobile tests before any SMS is sent.
                if(oneViewHolder.one_text_phone.isEnabled()){
                    String phone = oneViewHolder.one_text_phone.getText().toString();
                    if (phone.isEmpty())
                    {
                        toast = new ToastView(this, "请输入手机号码");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    else if (!Check.check_mobile(phone))
                    {
                        toast = new ToastView(this, "请输入正确的手机号码");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    settingModel.sendSms(phone);
                }else{
                    settingModel.sendSms(mobile_phone);
                }
                // Both forms' buttons are locked together because they share one countdown;
                // message 2 from the timer task unlocks them.
                oneViewHolder.one_bn_getcode.setClickable(false);
                twoViewHolder.two_bn_getcode.setClickable(false);
                // A new Timer is created on every tap. The timer is cancelled by its own task when
                // CODE_TIME reaches 0, or in onDestroy.
                codeTimer = new Timer();
                codeTimerTask = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // At zero: unlock the buttons, reset the counter for the next request and
                        // stop this timer. Ticks at 0 to 59 s send message 1 with the counter at
                        // 60 down to 1, and the tick at 60 s sends message 2.
                        if (CODE_TIME <= 0)
                        {
                            myHandler.sendEmptyMessage(2);
                            CODE_TIME = 60;
                            if (codeTimer != null)
                            {
                                codeTimer.cancel();
                                codeTimer = null;
                            }
                            return;
                        }
                        myHandler.sendEmptyMessage(1);
                        CODE_TIME -= 1;
                    }
                };
                // First run at once with no delay, then every 1000 ms, on the Timer's own thread.
                codeTimer.schedule(codeTimerTask, 0, 1000);
                break;
            }
            // Checks run in order: code present, password 6 to 20 characters, Check.checkPassword,
            // repeat matches, phone present; the first failure shows a toast and returns without a
            // request.
            case R.id.pack_one_commit:
            {
                String phone = oneViewHolder.one_text_phone.getText().toString();
                String code = oneViewHolder.one_text_code.getText().toString();
                String pwd = oneViewHolder.one_text_pwd.getText().toString();
                String repwd = oneViewHolder.one_text_repwd.getText().toString();
                if (code.isEmpty())
                {
                    toast = new ToastView(this, "请输入验证码");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                if (pwd.length() == 0)
                {
                    toast = new ToastView(this, "请输入密码");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                else if (pwd.length() < 6)
                {
                    toast = new ToastView(this,R.string.password_too_short);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                else if (pwd.length() > 20)
                {
                    toast = new ToastView(this, R.string.password_too_long);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                else if (!Check.checkPassword(pwd))
                {
                    toast = new ToastView(this, R.string.password_check_error);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                if (!pwd.equals(repwd))
                {
                    toast = new ToastView(this, R.string.two_pwd_not_same);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                // When the field is disabled it holds the masked number, which passes this check;
                // the request itself uses mobile_phone, not this text.
                if (phone == null || phone.equals(""))
                {
                    toast = new ToastView(this, "请输入手机号码");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                // The typed number is used only when no number came from the intent or the
                // user-info reply.
                if(mobile_phone == null || mobile_phone.isEmpty()){
                    mobile_phone = phone;
                }

                JSONObject jsonObject = new JSONObject();
                try
                {
                    // Set mode has no old password, so both password keys carry the new one.
                    jsonObject.put("oldpasswd_wallet", pwd);
                    jsonObject.put("passwd_wallet", pwd);
                    jsonObject.put("mobile_phone", mobile_phone);
                    jsonObject.put("mobile_code", code);
                    // The mode tells the model which request to make; the reply comes back through
                    // OnMessageResponse.
                    packetModel.updatePacketPwd(type, jsonObject);
                }
                catch (JSONException e)
                {
                    // On a JSON error the stack trace is printed and no request goes out.
                    e.printStackTrace();
                }
                break;
            }
            case R.id.pack_two_getcode:
            {
                // Mirrors the set form's get-code branch, writing to the same codeTimer,
                // codeTimerTask and CODE_TIME fields.
                if(twoViewHolder.two_text_phone.isEnabled()){
                    String phone = twoViewHolder.two_text_phone.getText().toString();
                    if (phone.isEmpty())
                    {
                        toast = new ToastView(this, "请输入手机号码");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    else if (!Check.check_mobile(phone))
                    {
                        toast = new ToastView(this, "请输入正确的手机号码");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    settingModel.sendSms(phone);
                }else{
                    settingModel.sendSms(mobile_phone);
                }
                oneViewHolder.one_bn_getcode.setClickable(false);
                twoViewHolder.two_bn_getcode.setClickable(false);
                codeTimer = new Timer();
                codeTimerTask = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        if (CODE_TIME <= 0)
                        {
                            myHandler.sendEmptyMessage(2);
                            CODE_TIME = 60;
                            if (codeTimer != null)
                            {
                                codeTimer.cancel();
                                codeTimer = null;
                            }
                            return;
                        }
                        myHandler.sendEmptyMessage(1);
                        CODE_TIME -= 1;
                    }
                };
                codeTimer.schedule(codeTimerTask, 0, 1000);
                break;
            }
            // Order of checks: code, old password present, new password 6 to 20 characters and
            // passing Check.checkPassword, then repeat matches. The phone field is not checked
            // here.
            case R.id.pack_two_commit:
            {
                String phone = twoViewHolder.two_text_phone.getText().toString();
                String code = twoViewHolder.two_text_code.getText().toString();
                String oldpwd = twoViewHolder.two_text_oldpwd.getText().toString();
                String newpwd = twoViewHolder.two_text_newpwd.getText().toString();
                String newrepwd = twoViewHolder.two_text_renewpwd.getText()
                        .toString();

                if (code.isEmpty())
                {
                    toast = new ToastView(this, "请输入验证码");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                if (oldpwd.isEmpty())
                {
                    toast = new ToastView(this, "请输入旧密码");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                if (newpwd.isEmpty())
                {
                    toast = new ToastView(this, "请输入新密码");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                else if (newpwd.length() < 6)
                {
                    toast = new ToastView(this, R.string.password_too_short);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                else if (newpwd.length() > 20)
                {
                    toast = new ToastView(this,R.string.password_too_long);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                else if (!Check.checkPassword(newpwd))
                {
                    toast = new ToastView(this,R.string.password_check_error);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                if (!newpwd.equals(newrepwd))
                {
                    toast = new ToastView(this, R.string.two_pwd_not_same);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                // Same fallback as the set form: the typed text is used only when no number is
                // stored.
                if(mobile_phone == null || mobile_phone.isEmpty()){
                    mobile_phone = phone;
                }

                JSONObject jsonObject = new JSONObject();
                try
                {
                    jsonObject.put("oldpasswd_wallet", oldpwd);
                    jsonObject.put("passwd_wallet", newpwd);
                    jsonObject.put("mobile_phone", mobile_phone);
                    jsonObject.put("mobile_code", code);
                    packetModel.updatePacketPwd(type, jsonObject);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onLoadMore(int id)
    {

    }

    @Override
    public void onRefresh(int id)
    {
        switch (id)
        {
            default:
                break;
        }
    }

    /**
     * Builds a dialog titled by the packet_pwd string with str as its message; both buttons only
     * dismiss it.
     */
    private void showMyDialog(String str)
    {
        mDialog = new MyDialog(this, getResources().getString(R.string.packet_pwd), str);
        mDialog.show();
        mDialog.positive.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDialog.dismiss();
            }
        });

        mDialog.negative.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The get-code countdown stops with the screen. A local copy, as the timer thread may
        // clear the field.
        Timer timer = codeTimer;
        if (timer != null)
        {
            timer.cancel();
        }
    }

    /**
     * Message 1 writes the current CODE_TIME into both get-code labels; message 2 restores their
     * text and makes both clickable again. Since this handler runs on the main Looper,
     * runOnUiThread runs each runnable straight away.
     */
    class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // The runnable reads CODE_TIME when it runs, so the label shows the counter at
                // that moment, which the timer thread may already have lowered.
                case 1:
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            oneViewHolder.one_bn_getcode.setText(String.valueOf(CODE_TIME) + "秒后重发");
                            twoViewHolder.two_bn_getcode.setText(String.valueOf(CODE_TIME) + "秒后重发");
                        }
                    });
                    break;
                case 2:
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            oneViewHolder.one_bn_getcode.setText("获取验证码");
                            twoViewHolder.two_bn_getcode.setText("获取验证码");
                            oneViewHolder.one_bn_getcode.setClickable(true);
                            twoViewHolder.two_bn_getcode.setClickable(true);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    class OneViewHolder
    {
        public View oneView;
        public EditText one_text_phone;
        public EditText one_text_code;
        public EditText one_text_pwd;
        public EditText one_text_repwd;
        public Button one_bn_getcode;
        public Button one_bn_commit;

    }

    class TwoViewHolder
    {
        public View twoView;
        public EditText two_text_phone;
        public EditText two_text_code;
        public EditText two_text_oldpwd;
        public EditText two_text_newpwd;
        public EditText two_text_renewpwd;
        public Button two_bn_getcode;
        public Button two_bn_commit;
    }

    /**
     * User-info replies are handled first and always return here; every other URL is judged by
     * packetModel's responseStatus.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
    {
        if (url.endsWith(ProtocolConst.USERINFO)) {
            // With no user the phone stays unset and both phone fields stay editable for typing.
            if(profileModel.user != null) {
                mobile_phone = profileModel.user.mobile;
                resetMobileView();
            }
            return;
        }

        if (packetModel.responseStatus.succeed == 1)
        {
            // Only the password URL acts on success; a failed or other reply changes nothing on
            // screen.
            if (url.endsWith(ProtocolConst.PACEKT_PWD))
            {
                oneViewHolder.oneView.setVisibility(View.GONE);
                twoViewHolder.twoView.setVisibility(View.VISIBLE);
                twoViewHolder.two_text_phone.setText(mobile_phone);
                // The toast wording follows the mode: set success for type 0, update success
                // otherwise.
                ToastView toast = new ToastView(this, (type == 0 ? R.string.set_pwd_success : R.string.update_pwd_success));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // The posted event object is the PacketActivity Class itself, so only subscribers
                // taking a Class parameter receive it; the screen then closes.
                EventBus.getDefault().post(PacketActivity.class);
                finish();
            }
        }
    }

}
