/*
 * Shows a fixed about screen. It inflates the about layout, sets the top-bar title, and fills the
 * content view with text read from a raw resource through Utility.readRawText. Tapping the top-bar
 * back button closes the screen.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.util.Utility;
import com.braneza.BeeFramework.activity.BaseActivity;

public class AboutActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.about);
        super.onCreate(savedInstanceState);
        content = (TextView) findViewById(R.id.content);
        ((TextView) findViewById(R.id.top_view_text)).setText(R.string.profile_about);
        findViewById(R.id.top_view_back).setOnClickListener(this);
        content.setText(Utility.readRawText(this, R.raw.about));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;

            default:
                break;
        }
    }
}
