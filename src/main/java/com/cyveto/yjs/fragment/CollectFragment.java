/*
 * Shows the signed-in user's collected items in a pull-to-refresh list backed by CollectListModel,
 * whose collectList the adapter shares. A stored uid in the "userInfo" preferences decides whether
 * to fetch the list or send the user to LoginActivity. Every model response lands in
 * OnMessageResponse. It ends the refresh animation, turns load-more on or off from the model's
 * pagination, and switches between the list and the empty placeholder.
 */
package com.cyveto.yjs.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.LoginActivity;
import com.cyveto.yjs.adapter.CollectAdapter;
import com.cyveto.yjs.model.CollectListModel;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectFragment extends Fragment implements BusinessResponse, XListView.IXListViewListener{

    private View contentView;
    private View null_pager;
    private XListView listview;
    private CollectAdapter collectAdapter;

    private CollectListModel collectListModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.home_personal, null);
        listview = (XListView)contentView.findViewById(R.id.listview);
        null_pager = contentView.findViewById(R.id.null_pager);

        collectListModel = new CollectListModel(getActivity());
        // The adapter wraps the model's own list, so results from the model's fetches appear after
        // notifyDataSetChanged without copying data across.
        collectAdapter = new CollectAdapter(getActivity(),collectListModel.collectList,1);

        // Load-more starts off and is turned on only once a response reports more pages.
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(this,0);
        listview.setRefreshTime();
        listview.setAdapter(collectAdapter);

        collectListModel.addResponseListener(this);
        this.fetchData();

        return contentView;
    }

    public void fetchData() {
        if (getActivity() != null) {
            SharedPreferences userPreferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            String uid = userPreferences.getString("uid", "");
            // An empty or missing uid counts as signed out.
            if (uid.equals("")) {
                //未登录状态
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // Started from the activity, so the result for request code 1 goes to the
                // activity's onActivityResult, not this fragment's.
                getActivity().startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                String nol = getActivity().getResources().getString(R.string.no_login);
                ToastView toast = new ToastView(getActivity(), nol);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // Only an empty list triggers a fetch here, so calling this again over an already
                // filled list does not reload it.
                if (collectListModel != null && collectListModel.collectList.size() == 0) {
                    collectListModel.getCollectList(true);
                }
            }
        }
    }

    /**
     * Unlike fetchData, this reloads on every resume while signed in, whatever the list holds, and
     * never redirects to login.
     */
    public void onResume() {
        SharedPreferences userPreferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String uid = userPreferences.getString("uid", "");
        if (!uid.equals("")) {
            collectListModel.getCollectList(true);
        }

        super.onResume();
    }

    @Override
    public void onRefresh(int id) {

        collectListModel.getCollectList(false);
    }

    @Override
    public void onLoadMore(int id) {

        collectListModel.getCollectListMore();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

            listview.stopRefresh();
            listview.setRefreshTime();
            // A more value of 0 means the server has no further page, so pull-to-load is disabled.
            // Any other value enables it.
            if(collectListModel.paginated.more == 0){
                listview.setPullLoadEnable(false);
            }else{
                listview.setPullLoadEnable(true);
            }
            collectAdapter.notifyDataSetChanged();

            // On an empty list the list view is hidden, so the placeholder takes its place.
            if(collectListModel.collectList.size() == 0){
                null_pager.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
            }else{
                null_pager.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
            }
    }
}
