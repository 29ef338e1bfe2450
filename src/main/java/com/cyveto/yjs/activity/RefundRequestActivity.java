/*
 * Builds a return or repair request for one order, parsed from the JSON text in the "order" extra.
 * Each goods item gets a RefundGoodsCell in goods_list order. On submit, checked cells with a
 * positive count are gathered, with goods_number set to that count. At least one item and a reason
 * are required before requestRefund is called. A response shows a success toast, sets result 1 and
 * closes the screen.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.component.RefundGoodsCell;
import com.cyveto.yjs.model.RefundModel;
import com.cyveto.yjs.protocol.GOODORDER;
import com.cyveto.yjs.protocol.ORDER_GOODS_LIST;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundRequestActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

    /**
     * Null when the extra is missing or cannot be parsed; then no cells are built and submit does
     * nothing.
     */
    private GOODORDER goodsOrder;
    private LinearLayout goodslistView;
    private RadioGroup selecttype;
    private EditText express_company;
    private EditText express_number;
    private EditText reason;
    private EditText remark;
    private RefundModel refundModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.refund_request);
        super.onCreate(savedInstanceState);
        goodslistView = (LinearLayout) findViewById(R.id.goodslist);
        selecttype = (RadioGroup) findViewById(R.id.selecttype);
        express_company = (EditText) findViewById(R.id.express_company);
        express_number = (EditText) findViewById(R.id.express_number);
        reason = (EditText) findViewById(R.id.reason);
        remark = (EditText) findViewById(R.id.remark);

        refundModel = new RefundModel(this);

        // Any parse failure is only printed, leaving goodsOrder null.
        try {
            String order_string = getIntent().getStringExtra("order");
            goodsOrder = GOODORDER.fromJson(new JSONObject(order_string));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((TextView) findViewById(R.id.top_view_text)).setText(R.string.refund_request);

        findViewById(R.id.top_view_back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        // The back and cancel buttons both just finish.
        findViewById(R.id.cancel).setOnClickListener(this);
        refundModel.addResponseListener(this);

        initGoodsList();
    }

    /**
     * Cells are added in goods_list order, so child i of goodslistView matches goods item i.
     */
    private void initGoodsList() {
        if (goodsOrder != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            for (ORDER_GOODS_LIST orderGoods : goodsOrder.goods_list) {
                // The root view of refund_request_item must be a RefundGoodsCell for this cast to
                // work.
                RefundGoodsCell cell = (RefundGoodsCell) inflater.inflate(R.layout.refund_request_item, null);
                cell.bindData(orderGoods);
                goodslistView.addView(cell);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if (goodsOrder != null) {
                    String express_company_str = express_company.getText().toString().trim();
                    String express_number_str = express_number.getText().toString().trim();
                    String reason_str = reason.getText().toString().trim();
                    String remark_str = remark.getText().toString().trim();
                    // This prompt text is later combined with "理由" for the missing-reason toast.
                    String toast = getString(R.string.please_input);
                    String type = "退货";
                    // Any checked id other than selecttype_0, including -1 when none is checked,
                    // gives "返修".
                    int id = selecttype.getCheckedRadioButtonId();
                    if (id == R.id.selecttype_0) {
                        type = "退货";
                    } else {
                        type = "返修";
                    }

                    List<ORDER_GOODS_LIST> goods_array = new ArrayList<ORDER_GOODS_LIST>();
                    for (int i = 0; i < goodslistView.getChildCount(); i++) {
                        RefundGoodsCell cell = (RefundGoodsCell) goodslistView.getChildAt(i);
                        // Only checked cells with a count above 0 are sent; a checked cell set to
                        // 0 is skipped.
                        if (cell.isCheck() && cell.getRefundNum() > 0) {
                            try {
                                // Rebuilt from the cell's goods JSON, with goods_number set to the
                                // chosen count. For example, returning 2 of 5 sends "2".
                                ORDER_GOODS_LIST orderGoods = ORDER_GOODS_LIST.fromJson(cell.getGoods().toJson());
                                orderGoods.goods_number = cell.getRefundNum() + "";
                                goods_array.add(orderGoods);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Goods are checked before the reason; the express company, express number and
                    // remark may be empty.
                    if (goods_array.size() == 0) {
                        ToastView toastView = new ToastView(this, R.string.refund_nonegoods);
                        toastView.setGravity(Gravity.CENTER, 0, 0);
                        toastView.show();
                        return;
                    }
                    if (reason_str.isEmpty()) {
                        ToastView toastView = new ToastView(this, toast + "理由");
                        toastView.setGravity(Gravity.CENTER, 0, 0);
                        toastView.show();
                        return;
                    }

                    // The chosen goods and the trimmed fields are sent; the answer comes back
                    // through OnMessageResponse.
                    refundModel.requestRefund(goodsOrder.order_id, goodsOrder.order_sn, type, express_company_str, express_number_str, reason_str, remark_str,
                            goods_array);
                }
                break;
            case R.id.top_view_back:
            case R.id.cancel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // The toast is shown for any response the model delivers, without reading jo or status.
        ToastView toastView = new ToastView(this, "申请退货成功");
        toastView.setGravity(Gravity.CENTER, 0, 0);
        toastView.show();
        // Result code 1 equals Activity.RESULT_FIRST_USER.
        setResult(1);
        finish();
    }

}
