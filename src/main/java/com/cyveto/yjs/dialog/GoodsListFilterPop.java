/*
 * Drop-down filter popup with two lists: a group list fed by GoodsListFilterModel.attributeList,
 * and a value list showing the values of the selected group's first attribute. show() opens the
 * window and starts a fetch. The model answers through OnMessageResponse, which runs initData to
 * restore the selection held in the popup's own FILTER. Tapping a group only moves the selection.
 * Tapping a value writes it into the filter, hands the filter to the OnResultListener and closes
 * the popup. With isBrands true the group id goes into category_id, otherwise into brand_id.
 */
package com.cyveto.yjs.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.GoodsListFilterChildAdapter;
import com.cyveto.yjs.adapter.GoodsListFilterParentAdapter;
import com.cyveto.yjs.model.GoodsListFilterModel;
import com.cyveto.yjs.protocol.ATTRIBUTE_GROUP;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.FILTERATTRIBUTE;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListFilterPop implements BusinessResponse,
    AdapterView.OnItemClickListener,
    PopupWindow.OnDismissListener
{
    private PopupWindow popupWindow;
    private View contentView;

    private Context mContext;
    private ListView listview_p;
    private ListView listview_c;

    private FILTER filter = new FILTER();
    private boolean isBrands;

    private GoodsListFilterModel goodsListFilterModel;
    private GoodsListFilterParentAdapter parentAdapter;
    private GoodsListFilterChildAdapter childAdapter;

    public GoodsListFilterPop(Context context, FILTER filter, boolean isbrands){
        mContext = context;
        try {
            // The popup edits a FILTER rebuilt from the caller's JSON form; if that throws, it
            // keeps the new FILTER from the field initializer.
            this.filter = FILTER.fromJson(filter.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        isBrands = isbrands;

        contentView = LayoutInflater.from(context).inflate(R.layout.goods_list_filter, null);
        listview_p = (ListView) contentView.findViewById(R.id.listview_p);
        listview_c = (ListView) contentView.findViewById(R.id.listview_c);
        goodsListFilterModel = new GoodsListFilterModel(mContext);
        parentAdapter = new GoodsListFilterParentAdapter(mContext, goodsListFilterModel.attributeList);
        childAdapter = new GoodsListFilterChildAdapter(mContext, null);

        contentView.findViewById(R.id.top_view).setVisibility(View.GONE);
        goodsListFilterModel.addResponseListener(this);
        listview_p.setAdapter(parentAdapter);
        listview_c.setAdapter(childAdapter);
        listview_p.setOnItemClickListener(this);
        listview_c.setOnItemClickListener(this);

        popupWindow = new PopupWindow(contentView ,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(this);
    }

    public void show(View parent){
        popupWindow.showAsDropDown(parent);

        goodsListFilterModel.fetchAttribute(isBrands, filter);
    }

    public void dismiss(){
        if(popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    /**
     * Runs only when groups were loaded. It selects the group whose id equals category_id
     * (isBrands) or brand_id, or the first group when that id is null or empty, then selects the
     * filter's first attribute value among that group's values if it is present. An id that
     * matches no group leaves the group list unselected.
     */
    private void initData(){
        if(goodsListFilterModel.attributeList.size()>0){
            if(isBrands){
                if(filter.category_id!=null && filter.category_id.length()>0){
                    // parentInitId must be set before selecting, because parentAdapterSelect
                    // compares the group id with it to decide whether the saved value is restored.
                    parentInitId = filter.category_id;
                    parentAdapterSelect(goodsListFilterModel.attributeList, filter.category_id);
                }else{
                    parentAdapterSelect(goodsListFilterModel.attributeList.get(0));
                }
            }else{
                if(filter.brand_id!=null && filter.brand_id.length()>0){
                    parentInitId = filter.brand_id;
                    parentAdapterSelect(goodsListFilterModel.attributeList, filter.brand_id);
                }else{
                    parentAdapterSelect(goodsListFilterModel.attributeList.get(0));
                }
            }
            if(filter.attribute.size()>0){
                String value = filter.attribute.get(0).attr_value;
                if(value!=null && value.length()>0){
                    childAdapterSelect(childAdapter.dataList, value);
                }
            }
        }
    }
    private String parentInitId;

    /**
     * Ids are compared as strings: group_id 12 becomes "12" and matches a filter id of "12". Only
     * the first match is selected.
     */
    private void parentAdapterSelect(List<ATTRIBUTE_GROUP> list, String id){
        for(ATTRIBUTE_GROUP info:list){
            if(id.equals("" + info.group_id)){
                parentAdapterSelect(info);
                break;
            }
        }
    }

    /**
     * Keeps filter.attribute.get(0) pointing at the group's first attribute, adding an entry when
     * the filter has none and reusing the existing one otherwise. A group without attributes
     * leaves the value list and filter.attribute as they were.
     */
    private void parentAdapterSelect(ATTRIBUTE_GROUP info){
        parentAdapter.selectItem(info.group_id);
        if(info.group_attr_list.size()>0){
            childAdapter.dataList = info.group_attr_list.get(0).attr_values;
            FILTERATTRIBUTE filterAttribute = new FILTERATTRIBUTE();
            if(filter.attribute.size()==0){
                filterAttribute.attr_id = info.group_attr_list.get(0).attr_id;
                filter.attribute.add(filterAttribute);
            }else{
                filterAttribute = filter.attribute.get(0);
                filterAttribute.attr_id = info.group_attr_list.get(0).attr_id;
            }

            // The value is restored only for the group the incoming filter named, and only if it
            // carried a non-empty value; any other group gets selectItem(null).
            String id = null;
            if((""+info.group_id).equals(parentInitId)){
                String value = filter.attribute.get(0).attr_value;
                if(value!=null && value.length()>0){
                    id = value;
                }
            }
            childAdapter.selectItem(id);
        }
        if(isBrands){
            filter.category_id = "" + info.group_id;
        }else{
            filter.brand_id = "" + info.group_id;
        }
    }

    private void childAdapterSelect(List<String> list, String id){
        if(list!=null){
            String value;
            for(int i=0; i<list.size(); i++){
                value = list.get(i);
                if(id.equals(value)){
                    childAdapterSelect(value);
                    break;
                }
            }
        }
    }

    private void childAdapterSelect(String id){
        childAdapter.selectItem(id);
        if(filter.attribute.size()>0){
            filter.attribute.get(0).attr_value = id;
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Reads only the model's attributeList, not the url, JSON or status passed here; initData
        // runs before the refresh so the restored selection is drawn with the data.
        initData();
        parentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Both lists share this listener, so the clicked list's view id picks the branch; arg2 is
        // the row position in that list's adapter data.
        switch (arg0.getId()) {
            case R.id.listview_p:
                ATTRIBUTE_GROUP info = (ATTRIBUTE_GROUP) parentAdapter.dataList.get(arg2);
                parentAdapterSelect(info);
                break;
            case R.id.listview_c:
                String id = (String) childAdapter.dataList.get(arg2);
                childAdapterSelect(id);

                if(onResultListener!=null){
                    // The listener receives this popup's own FILTER object with result code 1, the
                    // only code this class sends.
                    onResultListener.onResult(1, filter);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss() {
    }

    public interface OnResultListener{
        void onResult(int resultCode, FILTER result);
    }
    private OnResultListener onResultListener;

    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }
}
