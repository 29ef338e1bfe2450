/*
 * Filter popup that loads its own attribute tree into dataList, as groups each holding attr_child
 * attributes, and shows it in an ExpandableListView. The tree is fetched through a generic Model
 * only while dataList is empty, and is kept for later shows. Tapping a child attribute opens
 * AttributeValueActivity with that attribute as JSON. The chosen value comes back as an EventBus
 * Event and is stored on the matching children. submit gathers every child with a non-empty value
 * into the popup's FILTER, passes it to the listener with code 1 and closes; clear empties all
 * values first.
 */
package com.cyveto.yjs.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.AttributeValueActivity;
import com.cyveto.yjs.adapter.GoodsListFilterAdapter3;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.ATTRIBUTE;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.FILTERATTRIBUTE;
import com.cyveto.yjs.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListFilterPop3 implements BusinessResponse,
    PopupWindow.OnDismissListener,
    View.OnClickListener,
    ExpandableListView.OnGroupClickListener,
    ExpandableListView.OnChildClickListener
{
    private PopupWindow popupWindow;
    private View contentView;

    private Context mContext;
    private ExpandableListView listview;

    private FILTER filter = new FILTER();

    private Model model;
    private GoodsListFilterAdapter3 goodsListFilterAdapter;

    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced; while
     * it is empty, show() fetches.
     */
    private ArrayList<ATTRIBUTE> dataList = new ArrayList<>();

    public GoodsListFilterPop3(Context context, FILTER filter, boolean isbrands){
        mContext = context;
        try {
            this.filter = FILTER.fromJson(filter.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        contentView = LayoutInflater.from(context).inflate(R.layout.goods_list_filter3, null);
        listview = (ExpandableListView) contentView.findViewById(R.id.listview);
        model = new Model(context);
        goodsListFilterAdapter = new GoodsListFilterAdapter3(mContext, dataList);

        model.addResponseListener(this);
        listview.setAdapter(goodsListFilterAdapter);
        listview.setOnGroupClickListener(this);
        listview.setOnChildClickListener(this);
        contentView.findViewById(R.id.submit).setOnClickListener(this);
        contentView.findViewById(R.id.clear).setOnClickListener(this);
        contentView.findViewById(R.id.nonespace).setOnClickListener(this);

        popupWindow = new PopupWindow(contentView ,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(this);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
    }

    /**
     * Requests GOODSLIST_FILTER2 with act=goodsall; the answer reaches OnMessageResponse because
     * the popup is the model's response listener.
     */
    private void fetchAttribute(){
        HashMap<String, String> param = new HashMap<>();
        param.put("act", "goodsall");
        model.fetch(true, ProtocolConst.GOODSLIST_FILTER2, param);
    }

    public void show(View parent){
        popupWindow.showAsDropDown(parent);

        // Loaded data is reused, so values set on the children survive between shows for as long
        // as this popup object lives.
        if(dataList.size()==0){
            fetchAttribute();
        }

        // Unregistering first keeps repeated shows from registering the same subscriber twice.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    public void dismiss(){
        if(popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(Object obj){
        // Only plain Event objects from AttributeValueActivity with what 1 are acted on; any other
        // what value is ignored.
        if(obj.getClass()== Event.class){
            Event event = (Event) obj;
            if(event.fromClass== AttributeValueActivity.class){
                if(event.what==1){
                    setAttrSelValue((Integer) event.data, (String)event.data2);
                }
            }
        }
    }

    /**
     * break ends only the inner loop, so every group is searched, and the first matching child in
     * each group gets the value.
     */
    public void setAttrSelValue(int attr_id, String value){
        for(ATTRIBUTE a:dataList){
            for(ATTRIBUTE b:a.attr_child) {
                if (b.attr_id == attr_id) {
                    b.attr_value_select = value;
                    break;
                }
            }
        }
        goodsListFilterAdapter.notifyDataSetChanged();
    }

    public void clearAttrSel(){
        for(ATTRIBUTE a:dataList){
            for(ATTRIBUTE b:a.attr_child){
                b.attr_value_select = "";
            }
        }
        goodsListFilterAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        STATUS stat = model.parseSTATUS(jo);
        if(stat.succeed==1){
            // On success dataList is replaced by the "attr" array; otherwise it keeps its old
            // contents. Saved values from the filter are applied in both cases.
            JSONArray jArray = model.parseData(jo).optJSONArray("attr");
            dataList.clear();
            for(int i=0; i<jArray.length(); i++){
                JSONObject item = jArray.getJSONObject(i);
                ATTRIBUTE attribute = ATTRIBUTE.fromJson(item);
                dataList.add(attribute);
            }
        }
        // Example: a filter entry with attr_id 3 and attr_value "red" sets attr_value_select to
        // "red" on the first child with attr_id 3 in each group.
        for(FILTERATTRIBUTE fa:filter.attribute){
            setAttrSelValue(fa.attr_id, fa.attr_value);
        }
        goodsListFilterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDismiss() {
        EventBus.getDefault().unregister(this);
    }

    public interface OnResultListener{
        void onResult(int resultCode, FILTER result);
    }
    private OnResultListener onResultListener;

    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    /**
     * Group entries are never sent; only children with a non-empty value become FILTERATTRIBUTE
     * entries, and the filter's category fields stay as given.
     */
    protected void submit(){
        ArrayList<FILTERATTRIBUTE> list = new ArrayList<>();
        for(ATTRIBUTE a:dataList){
            for(ATTRIBUTE attr:a.attr_child) {
                if (attr.attr_value_select != null && attr.attr_value_select.length() > 0) {
                    FILTERATTRIBUTE fa = new FILTERATTRIBUTE();
                    fa.attr_id = attr.attr_id;
                    fa.attr_value = attr.attr_value_select;
                    list.add(fa);
                }
            }
        }
        filter.attribute = list;

        if(onResultListener!=null){
            onResultListener.onResult(1, filter);
        }
        dismiss();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.submit:
                submit();
                break;
            case R.id.nonespace:
                dismiss();
                break;
            // Clear then submit sends an empty attribute list to the listener and closes.
            case R.id.clear:
                clearAttrSel();
                submit();
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // Positions are checked against dataList and the group's children before use; an
        // out-of-range click opens nothing.
        if(groupPosition>=0 && groupPosition<dataList.size()){
            ATTRIBUTE g = dataList.get(groupPosition);
            if(childPosition>=0 && childPosition<g.attr_child.size()){
                ATTRIBUTE attr = g.attr_child.get(childPosition);
                Intent intent = new Intent(mContext, AttributeValueActivity.class);
                try {
                    intent.putExtra("attr", attr.toJson().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mContext.startActivity(intent);
            }
        }
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                long arg3) {
        // Returning false lets ExpandableListView expand or collapse the group as usual.
        return false;
    }
}
