/*
 * Lists survey questions, each row with a title and a SurveyOptions view bound to that row's
 * SURVEY. The adapter listens to every row's options view and records the latest selection for
 * each survey id. Callers read the answers back through getSelectOptionMap.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.component.SurveyOptions;
import com.cyveto.yjs.protocol.SURVEY;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SurveyAdapter extends BeeBaseAdapter implements SurveyOptions.OnSelectOptionListener
{
    /**
     * Keyed by survey id rather than position, so recycled rows cannot mix answers; a new
     * selection for the same id replaces the earlier list.
     */
    private Map<Integer,ArrayList<String>> selectOptionMap = new HashMap<Integer, ArrayList<String>>();

    public SurveyAdapter(Context context, ArrayList<SURVEY> list)
    {
        super(context, list);
    }

    protected BeeCellHolder createCellHolder(View cell)
    {
    	Holder holder = new Holder();
        holder.title = (TextView)cell.findViewById(R.id.title);
        holder.options = (SurveyOptions)cell.findViewById(R.id.options);
        // Set once per cell; because the listener reports the survey id, the cell can be rebound
        // to other surveys.
        holder.options.setOnSelectOptionListener(this);
        return holder;
    }

    protected View bindData(int position, View view, ViewGroup parent, BeeCellHolder cellHolder)
    {
    	Holder holder = (Holder)cellHolder;
        SURVEY item = (SURVEY)dataList.get(position);
        
        holder.title.setText(item.vote_name);
        holder.options.bindData(item);
        
        return view;
    }

    public View createCellView()
    {
        return mInflater.inflate(R.layout.survey_item, null);
    }
    
    class Holder extends BeeCellHolder
    {
        TextView title;
        SurveyOptions options;
    }

	@Override
	public void OnSelectOption(SurveyOptions view, int surveyId,ArrayList<String> optionSelList) {
		selectOptionMap.put(surveyId, optionSelList);
	}
	
	public Map<Integer,ArrayList<String>> getSelectOptionMap(){
		// Returns the live map, so selections made after this call still appear in it.
		return selectOptionMap;
	}

}
