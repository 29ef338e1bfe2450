/*
 * Shows one shipping group on the checkout screen: shipping method, fee, item count and total,
 * followed by one row per cart item. bindData fills the header and rebuilds the rows, creating a
 * GoodsItem for each entry of cart_goods and keeping them in goodsItemList. Tapping a row opens
 * the product detail screen, and tapping its measure button opens a measurement web page.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.GoodDetailActivity;
import com.cyveto.yjs.activity.WebViewActivity;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.protocol.GOODS_LIST;
import com.cyveto.yjs.protocol.GOODS_SHIP_LIST;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

/*
 * 结算商品列表cell
 */
public class BalanceGoods extends LinearLayout {

    private LinearLayout goods_group;
    private TextView shipping_name;
    private TextView shipping_money;
    private TextView goods_count;
    private TextView goods_total;
    private TextView gift_detail;
    /**
     * Parallel to the children of goods_group, in the same order; both are cleared together in
     * bindData.
     */
    private ArrayList<GoodsItem> goodsItemList = new ArrayList<BalanceGoods.GoodsItem>();

    public BalanceGoods(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        goods_group = (LinearLayout) findViewById(R.id.goods_group);
        shipping_name = (TextView) findViewById(R.id.shipping_name);
        shipping_money = (TextView) findViewById(R.id.shipping_money);
        goods_count = (TextView) findViewById(R.id.goods_count);
        goods_total = (TextView) findViewById(R.id.goods_total);
        gift_detail = (TextView) findViewById(R.id.gift_detail);
        super.onFinishInflate();
    }

    public void bindData(GOODS_SHIP_LIST shipList) {
        shipping_name.setText(shipList.format_shipping_name);
        shipping_money.setText(shipList.format_shipping_fee);
        // Appending "" hands setText a String, so the text overload is used rather than the int
        // one that expects a resource id.
        goods_count.setText(shipList.goods_number + "");
        goods_total.setText(shipList.format_amount);
        goods_group.removeAllViews();
        goodsItemList.clear();
        for (int i = 0; i < shipList.cart_goods.size(); i++) {
            GoodsItem goodsItem = new GoodsItem();
            goodsItem.bindData(shipList.cart_goods.get(i));
            goodsItemList.add(goodsItem);
            goods_group.addView(goodsItem.contentView);
        }
    }

    /**
     * Shows the row containing gift_detail and hides the row containing goods_total, so the gift
     * text takes the total's place; this relies on each TextView having its own parent row.
     */
    public void showGiftDetail(String detail) {
        ((View)gift_detail.getParent()).setVisibility(View.VISIBLE);
        ((View)goods_total.getParent()).setVisibility(View.GONE);
        this.gift_detail.setText(detail);
    }

    /**
     * Returns the live list, not a copy; its contents are replaced on the next bindData.
     */
    public ArrayList<GoodsItem> getGoodsItemList() {
        return goodsItemList;
    }

    public class GoodsItem implements OnClickListener{

        public View contentView;
        public WebImageView gooditem_photo;
        public TextView name;
        public TextView des;
        public TextView price;
        public TextView count;
        public View measure;
        public TextView mesasure_tv;
        private GOODS_LIST goods;

        /**
         * The row is inflated without a parent and only appears once BalanceGoods.bindData adds
         * contentView to goods_group.
         */
        public GoodsItem() {
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.balance_goods_item, null);
            gooditem_photo = (WebImageView) contentView.findViewById(R.id.gooditem_photo);
            name = (TextView) contentView.findViewById(R.id.name);
            des = (TextView) contentView.findViewById(R.id.des);
            price = (TextView) contentView.findViewById(R.id.price);
            count = (TextView) contentView.findViewById(R.id.count);
            measure = contentView.findViewById(R.id.measure);
            mesasure_tv = (TextView) contentView.findViewById(R.id.measure_tv);
            measure.setOnClickListener(this);
        }

        /**
         * Shows the measure button only when is_showchima is 1; if called before bindData, goods
         * is null and the button is hidden.
         */
        public void showMeasure(){
            measure.setVisibility(goods != null && goods.is_showchima == 1?View.VISIBLE:View.GONE);
        }

        public void bindData(final GOODS_LIST goods) {
            this.goods = goods;
            gooditem_photo.setImageWithURL(getContext(), goods.img.thumb, R.drawable.default_image);
            name.setText(goods.goods_name);
            price.setText(goods.formated_goods_price);
            count.setText("X"+goods.goods_number);
            // Joins the attributes as name：value pairs separated by " | ": attributes (A, x) and
            // (B, y) give "A：x | B：y"; an empty list leaves des blank.
            StringBuffer sbf = new StringBuffer();
            for (int i = 0; i < goods.goods_attr.size(); i++) {
                if(i > 0){
                    sbf.append(" | ");
                }

                sbf.append(goods.goods_attr.get(i).name+"：");
                sbf.append(goods.goods_attr.get(i).value);
            }
            des.setText(sbf.toString());

            // A positive liangti takes the grey branch: size_type 1 shows body_value under a size
            // label with no icon, any other size_type shows 查看量体 with the measure_dis icon.
            // Otherwise the pink prompt is shown, its text chosen by chima.
            if(goods.liangti > 0){
                if(goods.size_type == 1){
                    mesasure_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            null);
                    mesasure_tv.setText("尺码\n" + goods.body_value);
                } else {
                    mesasure_tv
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    getContext().getResources().getDrawable(
                                            R.drawable.measure_dis), null,
                                    null);
                    mesasure_tv.setText("查看量体");
                }
                mesasure_tv.setTextColor(Color
                        .parseColor("#636563"));
            }else {
                mesasure_tv
                        .setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                getContext().getResources().getDrawable(
                                        R.drawable.measure), null,
                                null);
                mesasure_tv.setText(goods.chima == 1?"选择尺码":"输入量体");
                mesasure_tv.setTextColor(Color.parseColor("#f467aa"));
            }

            // The measure button has its own listener, so this one handles taps on the rest of the
            // row.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(getContext(), GoodDetailActivity.class);
                    it.putExtra("good_id", goods.goods_id);
                    getContext().startActivity(it);
                }
            });
        }

        /**
         * Builds the measurement page URL and opens it in WebViewActivity; goods is set by
         * bindData, which must have run first.
         */
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            String url = Config.serviceUrl()+"/h5/index.php?part=tgoods&do=body&layout_set=%s&current_key=%s&current_goods_id=%s&current_goods_attr_id=%s&body_ret_url=%s";
            // The five %s slots are filled in order: layout_set gets goods_id and liangti joined
            // by "@@" (12 and 3 give "12@@3"), current_key and current_goods_id get goods_id,
            // current_goods_attr_id gets goods_attr_id, body_ret_url gets "?appflag=measure".
            url = String.format(url, (goods.goods_id+"@@"+goods.liangti), goods.goods_id, goods.goods_id, goods.goods_attr_id, "?appflag=measure");
            intent.putExtra("weburl", url);
            getContext().startActivity(intent);
        }
    }

}
