/*
 * Asks for a password and hands it back to the caller. Submit returns result code 1 with the text
 * under the "password" extra and closes, while an empty field only shows a centered toast. Back,
 * handled in onKeyDown, clears the shared GoodDetailDraft and closes without setting a result, so
 * the caller gets the default canceled result.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.model.GoodDetailDraft;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.view.ToastView;

public class InputPasswordActivity extends BaseActivity {

	private TextView passwordView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.input_password_activity);
		super.onCreate(savedInstanceState);
		
		passwordView = (TextView) findViewById(R.id.password);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String password = passwordView.getText().toString();
				// Only an empty string is rejected; whitespace-only input such as "  " is returned
				// as it is.
				if(password.isEmpty()){
					ToastView toast = new ToastView(InputPasswordActivity.this,R.string.password_cannot_be_empty);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Intent data = new Intent();
					data.putExtra("password", password);
					setResult(1, data);
					finish();
					overridePendingTransition(R.anim.my_alpha_action, R.anim.my_scale_finish);
				}
			}
			
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back discards the draft and closes without setting a result, and is consumed. Every
		// other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoodDetailDraft.getInstance().clear();
			finish();
			overridePendingTransition(R.anim.my_alpha_action, R.anim.my_scale_finish);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
