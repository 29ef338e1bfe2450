/*
 * Filter popup listing the attributes in GoodsListFilterModel.attributeList2, where each value is
 * chosen in AttributeValueActivity rather than in the popup. Tapping a row, or the optional
 * category row, starts that activity. Its choice comes back as an Event posted on EventBus, which
 * onEvent routes to setAttrSelValue (what 1) or setCatSelValue, so the popup must be registered
 * while shown. Selections live in the attribute objects and in catIdSelect until submit copies
 * them into the popup's FILTER, passes it to the listener with code 1 and closes. Clear empties
 * every selection and submits at once.
 */
package com.cyveto.yjs.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.AttributeValueActivity;
import com.cyveto.yjs.adapter.GoodsListFilterAdapter;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.model.GoodsListFilterModel;
import com.cyveto.yjs.protocol.ATTRIBUTE;
import com.cyveto.yjs.protocol.CATEGORY_ATTRIBUTE;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.FILTERATTRIBUTE;
import com.cyveto.yjs.util.Util;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListFilterPop2 implements BusinessResponse,
    AdapterView.OnItemClickListener,
    View.OnClickListener,
    PopupWindow.OnDismissListener
{
    private PopupWindow popupWindow;
    private View contentView;

    private View top_item;

    private Context mContext;
    private ListView listview;

    private FILTER filter = new FILTER();

    private GoodsListFilterModel goodsListFilterModel;
    private GoodsListFilterAdapter goodsListFilterAdapter;

    public GoodsListFilterPop2(Context context, FILTER filter, boolean isbrands){
        mContext = context;
        try {
            // The popup edits a FILTER rebuilt from the caller's JSON form; if that throws, it
            // keeps the new FILTER from the field initializer.
            this.filter = FILTER.fromJson(filter.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        contentView = LayoutInflater.from(context).inflate(R.layout.goods_list_filter2, null);
        listview = (ListView) contentView.findViewById(R.id.listview);
        top_item = contentView.findViewById(R.id.top_item);
        goodsListFilterModel = new GoodsListFilterModel(mContext);
        // The adapter shares the model's attributeList2, so values written into those ATTRIBUTE
        // objects show after notifyDataSetChanged.
        goodsListFilterAdapter = new GoodsListFilterAdapter(mContext, goodsListFilterModel.attributeList2);

        goodsListFilterModel.addResponseListener(this);
        listview.setAdapter(goodsListFilterAdapter);
        listview.setOnItemClickListener(this);
        top_item.setOnClickListener(this);
        contentView.findViewById(R.id.submit).setOnClickListener(this);
        contentView.findViewById(R.id.clear).setOnClickListener(this);
        contentView.findViewById(R.id.nonespace).setOnClickListener(this);

        popupWindow = new PopupWindow(contentView ,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(this);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
    }

    public void show(View parent){
        popupWindow.showAsDropDown(parent);

        goodsListFilterModel.fetchAttribute2();

        // Registered only while shown. Closing it by any route unregisters (onDismiss).
        EventBus.getDefault().register(this);
    }

    public void dismiss(){
        if(popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(Object obj){
        // EventBus delivers every posted object here; the getClass() test keeps only plain Event
        // instances (not subclasses) sent from AttributeValueActivity. data holds the Integer id
        // and data2 the chosen String.
        if(obj.getClass()== Event.class){
            Event event = (Event) obj;
            if(event.fromClass== AttributeValueActivity.class){
                if(event.what==1){
                    setAttrSelValue((Integer) event.data, (String)event.data2);
                }else{
                    setCatSelValue((Integer)event.data, (String)event.data2);
                }
            }
        }
    }

    public void setAttrSelValue(int attr_id, String value){
        for(ATTRIBUTE attr:goodsListFilterModel.attributeList2){
            if(attr.attr_id==attr_id){
                attr.attr_value_select = value;
                break;
            }
        }
        goodsListFilterAdapter.notifyDataSetChanged();
    }

    public void setCatSelValue(int cat_id, String value){
        // Negative ids are ignored; 0 is the id of the "全部" (all) entry added in
        // OnMessageResponse.
        if(cat_id>=0){
            catIdSelect = cat_id;
            ((TextView)top_item.findViewById(R.id.value)).setText(value);
        }
    }

    public void clearAttrSel(){
        for(ATTRIBUTE attr:goodsListFilterModel.attributeList2){
            attr.attr_value_select = "";
        }
        goodsListFilterAdapter.notifyDataSetChanged();

        catIdSelect = 0;
        ((TextView)top_item.findViewById(R.id.value)).setText("");
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Reapplies the incoming filter's values onto the newly loaded attributes so earlier
        // choices show again; ids not found in attributeList2 change nothing.
        for(FILTERATTRIBUTE fa:filter.attribute){
            setAttrSelValue(fa.attr_id, fa.attr_value);
        }
        goodsListFilterAdapter.notifyDataSetChanged();

        // The category row is made visible only when the model has categories; otherwise submit
        // leaves category_id and category_name as they came in.
        if(goodsListFilterModel.catList.size()>0) {
            ((View)top_item.getParent()).setVisibility(View.VISIBLE);
            ((TextView) top_item.findViewById(R.id.name)).setText("种类");
            CATEGORY_ATTRIBUTE all = new CATEGORY_ATTRIBUTE();
            all.cat_id = 0;
            all.cat_name = "全部";
            // A "全部" (all) entry with cat_id 0 goes first, so choosing it, or clearing, sends
            // category_id "0".
            goodsListFilterModel.catList.add(0, all);
            setCatSelValue(Util.string2Int(filter.category_id, 0), filter.category_name);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // arg2 indexes the adapter's data list. The attribute goes to AttributeValueActivity as a
        // JSON string under "attr"; if serializing fails, the activity starts without it.
        ATTRIBUTE attr = (ATTRIBUTE) goodsListFilterAdapter.dataList.get(arg2);

        Intent intent = new Intent(mContext, AttributeValueActivity.class);
        try {
            intent.putExtra("attr", attr.toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mContext.startActivity(intent);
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
     * Builds a new attribute list from the non-empty selections only, replacing whatever the
     * filter held. For example, two attributes with values "A" and "" give one FILTERATTRIBUTE,
     * for the first.
     */
    protected void submit(){
        ArrayList<FILTERATTRIBUTE> list = new ArrayList<>();
        for(ATTRIBUTE attr:goodsListFilterModel.attributeList2){
            if(attr.attr_value_select!=null && attr.attr_value_select.length()>0){
                FILTERATTRIBUTE fa = new FILTERATTRIBUTE();
                fa.attr_id = attr.attr_id;
                fa.attr_value = attr.attr_value_select;
                list.add(fa);
            }
        }
        filter.attribute = list;
        // Category fields are written only when the row is visible: catIdSelect 5 becomes "5", and
        // the name is taken from the row's text.
        if(((View)top_item.getParent()).getVisibility()==View.VISIBLE){
            filter.category_id = "" + catIdSelect;
            filter.category_name = ((TextView)top_item.findViewById(R.id.value)).getText().toString();
        }

        if(onResultListener!=null){
            onResultListener.onResult(1, filter);
        }
        dismiss();
    }

    private int catIdSelect;

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.submit:
                submit();
                break;
            case R.id.nonespace:
                // Closes without submitting: the filter and listener are left untouched.
                dismiss();
                break;
            case R.id.top_item:
                Intent intent = new Intent(mContext, AttributeValueActivity.class);
                intent.putExtra("catList", goodsListFilterModel.catList);
                intent.putExtra("selectCatId", catIdSelect);
                mContext.startActivity(intent);
                break;
            case R.id.clear:
                // Clear then submit sends an empty attribute list. With the category row shown, it
                // also sends category_id "0" and an empty name.
                clearAttrSel();
                submit();

                break;
        }
    }
}
