/*
 * Shows the comments for the goods id passed in the intent in a paged XListView, under three tabs:
 * high, general and low. Each tab label includes a count passed as an extra. Choosing a tab clears
 * the list, sets sort_by and requests the first page. Pull-to-refresh and load-more both reuse the
 * current sort_by. Each COMMENTS reply from CommentModel stops the list's indicators, turns
 * load-more on or off from paginated.more and redraws through setComment.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.CommentAdapter;
import com.cyveto.yjs.component.TabButtons;
import com.cyveto.yjs.model.CommentModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements XListView.IXListViewListener, BusinessResponse,
        AdapterView.OnItemClickListener
{
    private CommentModel commentModel;
    private XListView xlistView;
    private ImageView back;
    private TextView title;
    /**
     * goods_id defaults to 0 when the extra is missing; the three counts are used only in the tab
     * labels.
     */
    private int goods_id, high, general, low;
    private TabButtons tabButtons;
    private String sort_by;
    private CommentAdapter commentAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment);
        
        Intent intent = getIntent();
        goods_id = intent.getIntExtra("id", 0);
        high = intent.getIntExtra("high", 0);
        general = intent.getIntExtra("general", 0);
        low = intent.getIntExtra("low", 0);
        
        title = (TextView)findViewById(R.id.top_view_text);
        tabButtons = (TabButtons)findViewById(R.id.tab_buttons);
        String com = getBaseContext().getResources().getString(R.string.gooddetail_commit);
        title.setText(com);
        back = (ImageView)findViewById(R.id.top_view_back);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
        sort_by = CommentModel.SORTBY_HIGH;
        xlistView = (XListView)findViewById(R.id.comment_list);
        // Load-more starts enabled; each tab change turns it off until a reply decides whether
        // more pages exist.
        xlistView.setPullLoadEnable(true);
        xlistView.setRefreshTime();
        // The listener id 1 is not used by onRefresh or onLoadMore here.
        xlistView.setXListViewListener(this, 1);
        commentModel = new CommentModel(this);
        commentModel.addResponseListener(this);
        // Labels are the text plus the count, so high = 12 gives the high-rated text followed by
        // "(12)".
        tabButtons.addButton(getString(R.string.comment_high) + String.format("(%d)", high));
        tabButtons.addButton(getString(R.string.comment_general) + String.format("(%d)", general));
        tabButtons.addButton(getString(R.string.comment_low) + String.format("(%d)", low));
        tabButtons.setOnItemClickListener(this);
        // Selects the first tab, which matches the initial SORTBY_HIGH value of sort_by.
        tabButtons.selectTab(0);
    }
    
    @Override
    public void onRefresh(int id)
    {
        // Requests the first page again for the current tab's sort order.
        commentModel.getCommentList(goods_id, sort_by);
    }
    
    @Override
    public void onLoadMore(int id)
    {
        // Requests the next page for the same goods and sort order.
        commentModel.getCommentsMore(goods_id, sort_by);
    }
    
    public void setComment()
    {
        // When the model's list is empty the whole list view is hidden.
        if (commentModel.comment_list.size() > 0)
        {
            xlistView.setVisibility(View.VISIBLE);
            if (commentAdapter == null)
            {
                // The adapter is created once, on the first non-empty reply. Later replies point
                // it at the model's current list object and notify it, which still works if the
                // model has replaced the list.
                commentAdapter = new CommentAdapter(this, commentModel.comment_list);
                xlistView.setAdapter(commentAdapter);
            }
            else
            {
                commentAdapter.list = commentModel.comment_list;
                commentAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            xlistView.setVisibility(View.GONE);
            String no_comment_string = getBaseContext().getResources().getString(R.string.no_commit);
        }
    }
    
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
    {
        if (url.endsWith(ProtocolConst.COMMENTS))
        {
            // Both indicators are stopped on every COMMENTS reply, whichever request produced it.
            xlistView.setRefreshTime();
            xlistView.stopRefresh();
            xlistView.stopLoadMore();
            // more == 0 means the server reported no further pages, so pull-to-load is disabled.
            if (commentModel.paginated.more == 0)
            {
                xlistView.setPullLoadEnable(false);
            }
            else
            {
                xlistView.setPullLoadEnable(true);
            }
            setComment();
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {
        // The old tab's comments are cleared at once so they do not show while the new sort loads.
        // The adapter is notified only if one already exists.
        commentModel.comment_list.clear();
        if (commentAdapter != null)
        {
            commentAdapter.notifyDataSetChanged();
        }
        xlistView.setPullLoadEnable(false);
        // arg2 is the tab index in the order the buttons were added: 0 high, 1 general, 2 low.
        switch (arg2)
        {
        case 0:
            sort_by = CommentModel.SORTBY_HIGH;
            commentModel.getCommentList(goods_id, sort_by);
            break;
        case 1:
            sort_by = CommentModel.SORTBY_GENERAL;
            commentModel.getCommentList(goods_id, sort_by);
            break;
        case 2:
            sort_by = CommentModel.SORTBY_LOW;
            commentModel.getCommentList(goods_id, sort_by);
            break;
        default:
            break;
        }
    }
}
