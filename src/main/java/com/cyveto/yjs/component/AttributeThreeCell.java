/*
 * Holds references to the three value slots of one grid row, each made of a clickable container,
 * its label and an overlay shown when the value is out of stock; the caller fills and styles them
 * through the public fields.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;

/*
 * 3个属性
 */
public class AttributeThreeCell extends LinearLayout {

    public TextView oneTextView;
    public TextView twoTextView;
    public TextView threeTextView;
    public View one;
    public View two;
    public View three;
    public View oneDis;
    public View twoDis;
    public View threeDis;
    public AttributeThreeCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Lookups run once after inflation, so the fields are null until the row layout has been
        // inflated.
        oneTextView = (TextView) findViewById(R.id.one_tv);
        twoTextView = (TextView) findViewById(R.id.two_tv);
        threeTextView = (TextView) findViewById(R.id.three_tv);
        one = findViewById(R.id.one);
        two = findViewById(R.id.two);
        three = findViewById(R.id.three);
        oneDis = findViewById(R.id.one_dis);
        twoDis = findViewById(R.id.two_dis);
        threeDis = findViewById(R.id.three_dis);
        super.onFinishInflate();
    }

}
