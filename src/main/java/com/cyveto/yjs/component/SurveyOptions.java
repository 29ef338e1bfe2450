/*
 * Shows the options of one SURVEY as rows of tappable icons with labels, and tracks which option
 * ids are chosen. bindData clears the old rows and selection, then inflates one row per option.
 * Each icon carries its SURVEY_OPTION as its plain tag and a Boolean selected flag under
 * R.id.tag_first. onClick reads both tags, updates the icon and the selection according to
 * can_multi, and reports the vote_id and the selection list to the registered listener.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.SURVEY;
import com.cyveto.yjs.protocol.SURVEY_OPTION;

import java.util.ArrayList;

public class SurveyOptions extends LinearLayout implements View.OnClickListener {
    private LayoutInflater mInflater;
    private SURVEY survey ;
    private OnSelectOptionListener onSelectOptionListener;

    private ArrayList<String> optionSelList = new ArrayList<String>();

    private ImageView lastSelect;

    public SurveyOptions(Context context, AttributeSet attr) {
        super(context, attr);
        mInflater = LayoutInflater.from(context);
    }

    public void bindData(SURVEY survey){
        this.survey = survey;
        // A fresh list replaces the old one, so a list reference handed to the listener before
        // rebinding no longer changes afterwards.
        optionSelList = new ArrayList<String>();
        lastSelect = null;
        removeAllViews();
        for (SURVEY_OPTION option : survey.options){
            SurveyOption surveyOption = new SurveyOption(option);
            surveyOption.item_iv.setImageResource(survey.can_multi==1?R.drawable.check_false:R.drawable.select_false);
            addView(surveyOption.view);
        }
    }

    @Override
    public void onClick(View view) {
        ImageView item_iv = (ImageView) view;
        SURVEY_OPTION survey_option = (SURVEY_OPTION) view.getTag();
        boolean hasSel = (Boolean) view.getTag(R.id.tag_first);
        // When can_multi is 1, each tap toggles: the flag flips and the option id is added or
        // removed by equality. Otherwise a tap on an unselected icon replaces the previous choice;
        // tapping A then B gives [A] then [B], with A's icon reset. Tapping the already selected
        // icon changes nothing.
        if (survey.can_multi == 1){
            if (hasSel){
                item_iv.setImageResource(R.drawable.check_false);
                optionSelList.remove(survey_option.option_id);
            }else{
                item_iv.setImageResource(R.drawable.check_true);
                optionSelList.add(survey_option.option_id);
            }
            item_iv.setTag(R.id.tag_first,!hasSel);
        }else{
            if (!hasSel){
                item_iv.setImageResource(R.drawable.select_true);
                if (lastSelect != null) {
                    lastSelect.setImageResource(R.drawable.select_false);
                    lastSelect.setTag(R.id.tag_first,false);
                }
                optionSelList.clear();
                optionSelList.add(survey_option.option_id);
                item_iv.setTag(R.id.tag_first,true);
            }
        }
        lastSelect = item_iv;
        // The listener is called on every tap, even one that changed nothing, and it receives the
        // live selection list held in this field.
        if (onSelectOptionListener != null) onSelectOptionListener.OnSelectOption(this,survey.vote_id,optionSelList);
    }

    public void setOnSelectOptionListener(OnSelectOptionListener onSelectOptionListener) {
        this.onSelectOptionListener = onSelectOptionListener;
    }

    public static interface OnSelectOptionListener{
        public void OnSelectOption(SurveyOptions options, int vote_id, ArrayList<String> optionSelList);
    }

    class SurveyOption {
        public View view;
        public ImageView item_iv;
        public TextView item_tv;

        /**
         * Rows are inflated without a parent, so bindData's addView gives them the LinearLayout's
         * default layout params.
         */
        public SurveyOption(SURVEY_OPTION survey_option){
            view = mInflater.inflate(R.layout.survey_item_item,null);
            item_iv = (ImageView) view.findViewById(R.id.item_iv);
            item_tv = (TextView) view.findViewById(R.id.item_tv);

            item_tv.setText(survey_option.option_name);
            item_iv.setTag(R.id.tag_first, false);
            item_iv.setTag(survey_option);
            item_iv.setOnClickListener(SurveyOptions.this);
        }
    }
}
