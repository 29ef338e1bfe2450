/*
 * Shows either a form for binding a bank card or a read-only view of the bound card, chosen by the
 * "type" intent extra, and swaps between them after the server confirms a bind. The bank name
 * arrives from BankListActivity through onActivityResult. The card number, holder name and SMS
 * code are checked locally before BankModel.bindBank is called. BankModel answers through
 * OnMessageResponse, which reads bankModel.responseStatus. bind_type is the shared state: it is
 * sent with both bind and unbind requests and is toggled only after a successful BANK_BIND
 * response.
 */
package com.cyveto.yjs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.component.GetCodeTextView;
import com.cyveto.yjs.dialog.AlertDialog;
import com.cyveto.yjs.model.BankModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.util.Check;
import com.cyveto.yjs.util.Util;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.MyDialog;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class BankBindActivity extends Activity implements View.OnClickListener, BusinessResponse
{
    private BankModel bankModel;
    
    private int bind_type; // 0:为绑定（输入框状态），1为解绑（显示状态）
    
    private Button bindButton, unbindButton;
    private View bindView, unbindView;
    private View bank_name_view;
    
    private TextView title,mobile;
    private EditText bank_b_num, bank_b_username;
    private GetCodeTextView getcode;
    
    private TextView bank_u_name, bank_u_num, bank_u_username,code;
    private TextView bank_b_name;
    
    protected Context mContext;
    
    private MyDialog mDialog;
    
    /**
     * Filled from the form when the bind button is pressed, so the success handler can draw the
     * bound-card view from the values that were actually submitted.
     */
    private String mobile_phone;
    
    private String bank_num;
    
    private String bank_name;
    
    private String bank_username;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.bank_bind_activity);
        super.onCreate(savedInstanceState);
        
        
        Intent intent = getIntent();
        // A missing extra defaults to 0, which opens the binding form.
        bind_type = intent.getIntExtra("type", 0);
        
        title = (TextView)findViewById(R.id.top_view_text);
        getcode = (GetCodeTextView)findViewById(R.id.getcode);
        mobile = (TextView)findViewById(R.id.mobile);
        code = (TextView)findViewById(R.id.code);
        bindView = findViewById(R.id.bank_one_view);
        unbindView = findViewById(R.id.bank_two_view);
        
        bank_b_name = (TextView)findViewById(R.id.bank_b_name);
        bank_b_num = (EditText)findViewById(R.id.bank_b_num);
        bank_b_username = (EditText)findViewById(R.id.bank_b_username);
        bank_u_name = (TextView)findViewById(R.id.bank_u_name);
        bank_u_num = (TextView)findViewById(R.id.bank_u_num);
        bank_u_username = (TextView)findViewById(R.id.bank_u_username);
        
        bindButton = (Button)findViewById(R.id.bank_b_commit);
        unbindButton = (Button)findViewById(R.id.bank_u_commit);
        bank_name_view = findViewById(R.id.bank_b_name_view);
        
        mobile_phone = intent.getStringExtra("mobile_phone");
        // The code button is given this phone number; the number is also shown in formatted form
        // below.
        getcode.setMobile(mobile_phone);
        mobile.setText("手机号: "+Util.formateMobile(mobile_phone));
        bindButton.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
        bank_name_view.setOnClickListener(this);
        
        if (bind_type == 0)
        {
            bindView.setVisibility(View.VISIBLE);
            unbindView.setVisibility(View.GONE);
            title.setText(R.string.bind_bank);
            bind_type = 0;
        }
        else
        {
            bindView.setVisibility(View.GONE);
            unbindView.setVisibility(View.VISIBLE);
            title.setText(R.string.my_bank);
            // When type is non-zero the caller must supply a "bank_num" extra, because its length
            // is read directly.
            String bank_num = intent.getStringExtra("bank_num");
            int len = bank_num.length();
            bank_u_name.setText(intent.getStringExtra("bank_name"));
            // Keeps the last four characters: "6222021234" has length 10, so len becomes 6 and
            // substring(6) is "1234". With four or fewer characters len stays at the full length
            // and the suffix is empty.
            if(len > 4)
                len = len - 4;                
            bank_u_num.setText("尾号" +bank_num.substring(len));
            bank_u_username.setText(intent.getStringExtra("bank_username"));
            bind_type = 1;
        }
        
        if (bankModel == null)
        {
            bankModel = new BankModel(this);
        }
        // Registers this activity so BankModel's replies reach OnMessageResponse.
        bankModel.addResponseListener(this);
        
    }
    
    @Override
    public void onClick(View v)
    {
        Intent intent;
        switch (v.getId())
        {
        case R.id.bank_b_name_view:
            intent = new Intent(BankBindActivity.this, BankListActivity.class);
            // Request code 2 opens the bank picker; onActivityResult looks only at the result
            // code, not at this request code.
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            break;
        case R.id.bank_b_commit:
            bank_num = bank_b_num.getText().toString();
            bank_name = bank_b_name.getText().toString();
            bank_username = bank_b_username.getText().toString();
            String mobile_code = code.getText().toString();
            
            // The checks run in order and the first failure shows a centred toast and sends
            // nothing. The number is checked for emptiness, then for format by Check.check_bank,
            // then the bank name, the holder name and the SMS code.
            if (bank_num.isEmpty())
            {
                ToastView toast = new ToastView(this, R.string.bank_num_empty);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            else if (!Check.check_bank(bank_num))
            {
                ToastView toast = new ToastView(this, R.string.bank_num_error);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            else if (bank_name.isEmpty())
            {
                ToastView toast = new ToastView(this, R.string.bank_name_empty);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            else if (bank_username.isEmpty())
            {
                ToastView toast = new ToastView(this, R.string.bank_username_empty);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            else if (mobile_code.isEmpty())
            {
                ToastView toast = new ToastView(this, "请输入验证码");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            else
            {
                Utility.closeKeyBoard(getCurrentFocus());
                // bind_type is 0 here because the bind button is only shown in the form view.
                bankModel.bindBank(bind_type, bank_name, bank_num,bank_username,mobile_code);
            }
            break;
        case R.id.bank_u_commit:
            Resources resource = this.getResources();
            String title = resource.getString(R.string.dialog_title);
            String message = resource.getString(R.string.ensure_relieve_bank);
            // The unbind request is sent only from the dialog's positive button; the negative
            // button just closes the dialog.
            mDialog = new MyDialog(this, title, message);
            mDialog.show();
            mDialog.positive.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    mDialog.dismiss();
                    // bind_type is 1 here because the unbind button is only shown in the
                    // bound-card view.
                    bankModel.unbindBank(bind_type);
                }
            });
            mDialog.negative.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    mDialog.dismiss();
                }
            });
            break;
        default:
            break;
        }
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // 20 is the result code BankListActivity sets along with a "bank_name" extra. Other
        // results, such as leaving the picker with back, arrive without that data and leave the
        // field unchanged.
        if (20 == resultCode)
        {
            Bundle extras = data.getExtras();
            String bank_name = extras.getString("bank_name");
            bank_b_name.setText(bank_name);
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
    {
        // If the model holds no parsed status, the response is ignored.
        if (bankModel.responseStatus != null)
        {
            if (bankModel.responseStatus.succeed == 1)
            {
                // Only BANK_BIND replies swap the views. Any other successful reply skips the swap
                // but still reaches the event, the result and the toast below.
                if (url.endsWith(ProtocolConst.BANK_BIND))
                {
                    // A bind just succeeded, so the form is replaced by the card view, built from
                    // the bank_num, bank_name and bank_username values cached in onClick. The last
                    // four characters are taken as in onCreate.
                    if (bind_type == 0)
                    {
                        bindView.setVisibility(View.GONE);
                        unbindView.setVisibility(View.VISIBLE);
                        title.setText(R.string.my_bank);
                        int len = bank_num.length();
                        bank_u_name.setText(bank_name);
                        if(len > 4)
                            len = len - 4;                
                        bank_u_num.setText("尾号" +bank_num.substring(len));
                        bank_u_username.setText(bank_username);
                        bind_type = 1;
                    }
                    else
                    {
                        // Going back to the empty form after a BANK_BIND success in the bound
                        // state. bind_type returns to 0 so the next submit is a bind.
                        bindView.setVisibility(View.VISIBLE);
                        unbindView.setVisibility(View.GONE);
                        title.setText(R.string.bind_bank);
                        bind_type = 0;
                    }
                }
                // Posts the PacketActivity class object itself as the event. setResult(1) then
                // marks the change for the activity that opened this one.
                EventBus.getDefault().post(PacketActivity.class);
                setResult(1);
                ToastView toast = new ToastView(this, R.string.successful_operation);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            else
            {
                // Failures with error_code -100, or with no description, are dropped silently;
                // every other failure shows its description in a dialog.
                if (bankModel.responseStatus.error_code != -100
                        && !Util.isNullOrEmptyString(bankModel.responseStatus.error_desc))
                {
                    String msg = bankModel.responseStatus.error_desc;
                    new AlertDialog(this, msg).show();
                }
            }
            
        }
    }
    
}
