/*
 * Renders one purchasable spec attribute as a caption plus a grid of value buttons, three per row,
 * and tracks which value is chosen. bindData inflates one AttributeThreeCell per group of three
 * values, stores each ATTRIBUTE_VALUE as the tag of its button, greys out values with no stock and
 * then auto-selects the first in-stock value. Every selection, whether from a tap,
 * selectDefaultAttr or selectAttr, goes through selectAttrView, which restyles all buttons,
 * records selectAttrId and selectAttrName, and reports the value to the listener. Views are looked
 * up in onFinishInflate, so bindData needs the layout inflated first.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.ATTRIBUTE_BUY;
import com.cyveto.yjs.protocol.ATTRIBUTE_VALUE;

/*
 * 规格属性
 */
public class AttributeItem extends LinearLayout implements View.OnClickListener {

    private TextView name;
    private TextView valueShow;
    private LinearLayout attribute_list;
    /**
     * Text colours for unselected and selected buttons, read once from resources after inflation
     * and reused by selectAttrView.
     */
    private int COLOR_TEXT_N;
    private int COLOR_TEXT_P;
    /**
     * Id and name of the current choice; -1 and empty until a selection happens. bindData does not
     * reset them, so if nothing is in stock after a rebind they keep the previous choice.
     */
    public int selectAttrId = -1;
    public String selectAttrName = "";

    public AttributeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        name = (TextView) findViewById(R.id.name);
        valueShow = (TextView) findViewById(R.id.value);
        attribute_list = (LinearLayout) findViewById(R.id.attribute_list);
        COLOR_TEXT_N = getResources().getColor(R.color.text);
        COLOR_TEXT_P = getResources().getColor(R.color.style);
    }

    /**
     * Rebuilds the grid from scratch: old rows are removed, and each pass fills indexes i, i+1 and
     * i+2. For 7 values rows start at i = 0, 3 and 6, and the last row fills only slot one.
     */
    public void bindData(ATTRIBUTE_BUY attribute) {
        name.setText(attribute.attr_name + ":");
        attribute_list.removeAllViews();
        for (int i = 0; i < attribute.attr_values.size(); i += 3) {
            AttributeThreeCell itemCell = (AttributeThreeCell) LayoutInflater
                    .from(getContext()).inflate(R.layout.attribute_three_cell,
                    null);
            ATTRIBUTE_VALUE value = attribute.attr_values.get(i);
            itemCell.oneTextView.setText(value.name);
            // Out-of-stock values still get a tag and click listener, but because the button is
            // disabled it does not fire; the dis drawable and the visible overlay mark them.
            if (value.stock > 0) {
                itemCell.one.setEnabled(true);
                itemCell.one.setBackgroundResource(R.drawable.attribute_n);
                itemCell.oneDis.setVisibility(View.GONE);
            } else {
                itemCell.one.setEnabled(false);
                itemCell.one.setBackgroundResource(R.drawable.attribute_dis);
                itemCell.oneDis.setVisibility(View.VISIBLE);
            }
            // The tag is how selectDefaultAttr, selectAttr and selectAttrView later recover the
            // value behind a button.
            itemCell.one.setTag(value);
            itemCell.one.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectAttrView(v);
                }
            });

            if (i + 1 < attribute.attr_values.size()) {
                value = attribute.attr_values.get(i + 1);
                itemCell.two.setVisibility(View.VISIBLE);
                itemCell.twoTextView.setText(value.name);
                if (value.stock > 0) {
                    itemCell.two.setEnabled(true);
                    itemCell.two.setBackgroundResource(R.drawable.attribute_n);
                    itemCell.twoDis.setVisibility(View.GONE);
                } else {
                    itemCell.two.setEnabled(false);
                    itemCell.two.setBackgroundResource(R.drawable.attribute_dis);
                    itemCell.twoDis.setVisibility(View.VISIBLE);
                }
                itemCell.two.setTag(value);
                itemCell.two.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectAttrView(v);
                    }
                });
            } else {
                // INVISIBLE keeps the empty slot's layout space instead of collapsing it. Such
                // slots keep a null tag, which the selection loops check for.
                itemCell.two.setVisibility(View.INVISIBLE);
            }
            if (i + 2 < attribute.attr_values.size()) {
                value = attribute.attr_values.get(i + 2);
                itemCell.three.setVisibility(View.VISIBLE);
                itemCell.threeTextView.setText(value.name);
                if (value.stock > 0) {
                    itemCell.three.setEnabled(true);
                    itemCell.three.setBackgroundResource(R.drawable.attribute_n);
                    itemCell.threeDis.setVisibility(View.GONE);
                } else {
                    itemCell.three.setEnabled(false);
                    itemCell.three
                            .setBackgroundResource(R.drawable.attribute_dis);
                    itemCell.threeDis.setVisibility(View.VISIBLE);
                }
                itemCell.three.setTag(value);
                itemCell.three.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectAttrView(v);
                    }
                });
            } else {
                itemCell.three.setVisibility(View.INVISIBLE);
            }
            attribute_list.addView(itemCell);
        }
        // Runs last so the grid is complete; a listener that is already set is notified of this
        // default pick.
        selectDefaultAttr();
    }

    /**
     * Scans rows top to bottom and, within a row, left to right, selecting the first value with
     * stock. Example: a first row with stocks 0, 0, 5 selects slot three. With nothing in stock no
     * selection is made and the listener is not called.
     */
    public void selectDefaultAttr() {
        for (int i = 0; i < attribute_list.getChildCount(); i++) {
            AttributeThreeCell itemCell = (AttributeThreeCell) attribute_list
                    .getChildAt(i);
            ATTRIBUTE_VALUE value1 = (ATTRIBUTE_VALUE) itemCell.one.getTag();
            ATTRIBUTE_VALUE value2 = (ATTRIBUTE_VALUE) itemCell.two.getTag();
            ATTRIBUTE_VALUE value3 = (ATTRIBUTE_VALUE) itemCell.three.getTag();
            if (value1 != null && value1.stock > 0) {
                this.selectAttrView(itemCell.one);
                break;
            } else if (value2 != null && value2.stock > 0) {
                this.selectAttrView(itemCell.two);
                break;
            } else if (value3 != null && value3.stock > 0) {
                this.selectAttrView(itemCell.three);
                break;
            }
        }
    }

    /**
     * Selects the value whose id equals attr_id, but only if it has stock; an unknown or sold-out
     * id leaves the current selection unchanged. With duplicate ids the first match in scan order
     * wins.
     */
    public void selectAttr(int attr_id) {
        for (int i = 0; i < attribute_list.getChildCount(); i++) {
            AttributeThreeCell itemCell = (AttributeThreeCell) attribute_list
                    .getChildAt(i);
            ATTRIBUTE_VALUE value1 = (ATTRIBUTE_VALUE) itemCell.one.getTag();
            ATTRIBUTE_VALUE value2 = (ATTRIBUTE_VALUE) itemCell.two.getTag();
            ATTRIBUTE_VALUE value3 = (ATTRIBUTE_VALUE) itemCell.three.getTag();
            if (value1 != null && value1.stock > 0 && value1.id == attr_id) {
                this.selectAttrView(itemCell.one);
                break;
            } else if (value2 != null && value2.stock > 0 && value2.id == attr_id) {
                this.selectAttrView(itemCell.two);
                break;
            } else if (value3 != null && value3.stock > 0 && value3.id == attr_id) {
                this.selectAttrView(itemCell.three);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Central selection routine; v must be one of the grid's buttons carrying an ATTRIBUTE_VALUE
     * tag.
     */
    protected void selectAttrView(View v) {
        ATTRIBUTE_VALUE attr_value = (ATTRIBUTE_VALUE) v.getTag();
        valueShow.setText(attr_value.name);
        selectAttrId =  attr_value.id;
        selectAttrName = attr_value.name;
        // Only v gets the selected look. Every other enabled button is reset to normal, and
        // disabled buttons are skipped so they keep the out-of-stock drawable.
        for (int i = 0; i < attribute_list.getChildCount(); i++) {
            AttributeThreeCell itemCell = (AttributeThreeCell) attribute_list
                    .getChildAt(i);
            if (itemCell.one == v) {
                itemCell.one.setBackgroundResource(R.drawable.attribute_p);
                itemCell.oneTextView.setTextColor(COLOR_TEXT_P);
            } else {
                if (itemCell.one.isEnabled()) {
                    itemCell.one.setBackgroundResource(R.drawable.attribute_n);
                    itemCell.oneTextView.setTextColor(COLOR_TEXT_N);
                }

            }
            if (itemCell.two == v) {
                itemCell.two.setBackgroundResource(R.drawable.attribute_p);
                itemCell.twoTextView.setTextColor(COLOR_TEXT_P);
            } else {
                if (itemCell.two.isEnabled()) {
                    itemCell.two.setBackgroundResource(R.drawable.attribute_n);
                    itemCell.twoTextView.setTextColor(COLOR_TEXT_N);
                }
            }
            if (itemCell.three == v) {
                itemCell.three.setBackgroundResource(R.drawable.attribute_p);
                itemCell.threeTextView.setTextColor(COLOR_TEXT_P);
            } else {
                if (itemCell.three.isEnabled()) {
                    itemCell.three.setBackgroundResource(R.drawable.attribute_n);
                    itemCell.threeTextView.setTextColor(COLOR_TEXT_N);
                }
            }
        }
        // The listener is optional; it runs after the view state and fields are updated, so it can
        // read selectAttrId.
        if (onSelectAttrListener != null) {
            onSelectAttrListener.onSelectAttr(attr_value);
        }
    }

    private OnSelectAttrListener onSelectAttrListener;

    public void setOnSelectAttrListener(OnSelectAttrListener onSelectAttrListener) {
        this.onSelectAttrListener = onSelectAttrListener;
    }

    public interface OnSelectAttrListener {
        void onSelectAttr(ATTRIBUTE_VALUE attr_value);
    }

}
