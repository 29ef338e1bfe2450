/*
 * Fetches the bank list through BankModel when created and shows it in a ListView. Tapping a row
 * returns that row's displayed name to the caller with result code 20 and closes the screen. The
 * back arrow closes the screen without setting a result.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.BankListAdapter;
import com.cyveto.yjs.model.BankModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONObject;

public class BankListActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, AdapterView.OnItemClickListener
{
    private BankModel bankModel;
    
    private ListView bankListView;
    
    private BankListAdapter bankListAdapter;
    
    private ImageView back;
    
    private TextView title;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_list_activity);
        
        bankListView = (ListView)findViewById(R.id.bank_list);
        
        back = (ImageView)findViewById(R.id.top_view_back);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        title = (TextView)findViewById(R.id.top_view_text);
        title.setText(R.string.bank_bindname);
        
        bankListView.setOnItemClickListener(this);
        
        bankModel = new BankModel(this);
        bankModel.addResponseListener(this);
        // The list stays empty until the BANK_LIST reply arrives in OnMessageResponse.
        bankModel.getBankList();
    }
    
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
    {
        if (url.endsWith(ProtocolConst.BANK_LIST))
        {
            // A new adapter is built over bankModel.banks_list on each BANK_LIST reply; replies
            // for other URLs are ignored.
            bankListAdapter = new BankListAdapter(this, bankModel.banks_list);
            bankListView.setAdapter(bankListAdapter);
            bankListAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // No view ids are handled, so every click falls through.
        switch (v.getId())
        {
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,
            long arg3)
    {
        System.out.println("click item:");
        // The name is read from the tapped row's text view rather than from the list data, so
        // whatever the adapter shows is what the caller receives.
        TextView item_text = (TextView)view.findViewById(R.id.bank_item_text);
        String bank_nameString = item_text.getText().toString();
        System.out.println("click item:"+bank_nameString);
        Intent data = new Intent();
        data.putExtra("bank_name", bank_nameString);
        // 20 is the result code BankBindActivity checks before reading "bank_name".
        setResult(20, data);
        finish();
    }
}
