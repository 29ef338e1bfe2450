/*
 * Lets the user change their nickname. The field is prefilled from the Intent's nickname extra.
 * Submit validates the trimmed text and sends it with NICKNAME_MODIFY. The response shows either
 * an error dialog or a success dialog that closes the screen when dismissed.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cyveto.yjs.R;
import com.cyveto.yjs.dialog.AlertDialog;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Check;
import com.cyveto.yjs.util.Util;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称:ModifyNickNameAct.java<br>
 * 功能描述:修改昵称<br>
 */
public class ModifyNickNameAct extends BaseActivity implements View.OnClickListener, BusinessResponse {
    private EditText nickname;
    private Model model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.modify_nickname);
        super.onCreate(savedInstanceState);
        nickname = (EditText) findViewById(R.id.nickname);
        model = new Model(this);
        setTopTitle("修改昵称");
        nickname.setText(getIntent().getStringExtra("nickname"));
        findViewById(R.id.submit).setOnClickListener(this);
        model.addResponseListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Trimmed text shorter than 2 characters is rejected before the character-set
                // check runs.
                String nick = nickname.getText().toString().trim();
                if (nick.length() < 2) {
                    new AlertDialog(this, "请输入2-20个字符的昵称").show();
                    return;
                }
                if (!Check.check_nickname(nick)) {
                    new AlertDialog(this, "昵称只能由中英文、数字、“_”、“-”组成").show();
                    return;
                }

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("nickname", nick);
                // Nothing is sent unless both checks above pass, because each failure returns
                // early.
                model.fetch(true, ProtocolConst.NICKNAME_MODIFY, params);
                break;
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        STATUS responseStatus = model.parseSTATUS(jo);
        if (responseStatus != null) {
            // A failure with error_code -100 shows no dialog. Other failures show error_desc, or
            // the generic message when error_desc is null or empty.
            if (responseStatus.succeed != 1 && responseStatus.error_code != -100) {
                String msg = responseStatus.error_desc;
                if (Util.isNullOrEmptyString(msg)) {
                    msg = "操作失败！";
                }
                new AlertDialog(this, msg).show();
            } else if (responseStatus.succeed == 1) {
                // Overriding onDismiss ties closing the success dialog to finishing this activity.
                new AlertDialog(this, "修改成功") {
                    @Override
                    public void onDismiss() {
                        ModifyNickNameAct.this.finish();
                    }
                }.show();
            }
        }
    }
}
