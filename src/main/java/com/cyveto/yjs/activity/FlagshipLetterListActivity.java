/*
 * Shows an alphabetical brand list with letter index rows, fed by FlagshipModel. The model fills
 * brandsList, which the adapter displays directly, and every model response only refreshes the
 * adapter. The side letter bar reports touches to the adapter. Tapping a brand row opens its
 * flagship page and closes this list, while tapping a letter row does nothing.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.HomeRightAdapter;
import com.cyveto.yjs.component.LetterListView;
import com.cyveto.yjs.model.FlagshipModel;
import com.cyveto.yjs.protocol.BRANDSLETTERINDEX;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FlagshipLetterListActivity extends BaseActivity implements AdapterView.OnItemClickListener, BusinessResponse {

    private View title;

    private LetterListView letterListView;
    private ListView listView;

    private HomeRightAdapter homeRightAdapter;
    private FlagshipModel flagshipModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.flagship_letter_list);
        super.onCreate(savedInstanceState);

        title = findViewById(R.id.title);
        letterListView = (LetterListView) findViewById(R.id.letter);
        listView = (ListView) findViewById(R.id.list);

        flagshipModel = new FlagshipModel(this);

        // The adapter is given the model's own brandsList, so whatever the model puts in it
        // appears after notifyDataSetChanged.
        homeRightAdapter = new HomeRightAdapter(this, listView, flagshipModel.brandsList);
        listView.setAdapter(homeRightAdapter);
        listView.setOnItemClickListener(this);
        // The adapter itself handles letter-bar touches.
        letterListView.setOnTouchingLetterChangedListener(homeRightAdapter);
        // The listener is registered before the fetch so the response reaches OnMessageResponse.
        flagshipModel.addResponseListener(this);
        flagshipModel.fetchLetterList();
    }

    /**
     * activity销毁时调用
     */
    @Override
    public void onDestroy() {
        homeRightAdapter.dismiss();
        super.onDestroy();
    }

    /**
     * activity再次显示到前端时调用
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // The url, payload and status are ignored; any response just redraws from the shared list.
        homeRightAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes straight into brandsList, the same list the adapter shows.
        BRANDSLETTERINDEX brands = flagshipModel.brandsList.get(position);
        // Index rows are letter headers, not brands, so they open nothing.
        if (!brands.isIndex) {
            Intent it = new Intent(this, FlagshipContentActivity.class);
            it.putExtra("id", brands.brand_id);
            it.putExtra("title", brands.brand_name);
            startActivity(it);
            // The list is closed, so going back from the brand page skips it.
            finish();
        }
    }
}
