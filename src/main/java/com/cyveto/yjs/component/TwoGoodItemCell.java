/*
 * Binds a list of goods to fixed slots and handles their taps. onFinishInflate builds the slots
 * from child ids. bindData fills them in list order, and timeLastResponse redraws their
 * countdowns. An add tap creates a cart entry, then reloads the shared cart and posts its goods
 * count on the EventBus.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.GoodDetailActivity;
import com.cyveto.yjs.model.GoodDetailModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.model.ShoppingCartModel;
import com.cyveto.yjs.protocol.SIMPLEGOODS;
import com.cyveto.yjs.util.Util;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.braneza.BeeFramework.Utils.TimeUtil;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row of two goods (layout two_good_item). Tapping a photo opens the goods detail; the add
 * button puts one of the goods, with its default attribute, in the cart.
 */
public class TwoGoodItemCell extends LinearLayout {

	public View good_cell_photo_one;
	public View good_cell_photo_two;
	public View add_cart_one;
	public View add_cart_two;

	/**
	 * The order of slots is the order goods are bound; subclasses append to it.
	 */
	protected final ArrayList<Slot> slots = new ArrayList<Slot>();

	public TwoGoodItemCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Slot one = addSlot(R.id.good_cell_one, R.id.good_cell_photo_one, R.id.good_cell_name_one,
				R.id.good_cell_price_one, R.id.good_cell_time_one, R.id.add_cart_one);
		Slot two = addSlot(R.id.good_cell_two, R.id.good_cell_photo_two, R.id.good_cell_name_two,
				R.id.good_cell_price_two, R.id.good_cell_time_two, R.id.add_cart_two);
		good_cell_photo_one = one.photo;
		good_cell_photo_two = two.photo;
		add_cart_one = one.addCart;
		add_cart_two = two.addCart;
	}

	protected Slot addSlot(int cell, int photo, int name, int price, int time, int addCart) {
		Slot slot = new Slot();
		slot.cell = findViewById(cell);
		slot.photo = (WebImageView) findViewById(photo);
		slot.name = (TextView) findViewById(name);
		slot.price = (TextView) findViewById(price);
		slot.time = (TextView) findViewById(time);
		// An id of 0 means the slot has no add button; its addCart stays null and gets no
		// listener.
		slot.addCart = addCart == 0 ? null : findViewById(addCart);
		// The slot is the click listener for both its views; onClick tells them apart by identity.
		slot.photo.setOnClickListener(slot);
		if (slot.addCart != null) {
			slot.addCart.setOnClickListener(slot);
		}
		slots.add(slot);
		return slot;
	}

	/**
	 * Fills the slots in order; a slot without goods is hidden but keeps its width.
	 */
	public void bindData(List<SIMPLEGOODS> goodsList) {
		for (int i = 0; i < slots.size(); i++) {
			// goodsList must not be null. Example: one goods in a two-slot row binds slot two to
			// null, which hides it.
			slots.get(i).bind(i < goodsList.size() ? goodsList.get(i) : null);
		}
	}

	/**
	 * Refreshes the promotion countdowns (called once a second by the adapter's timer).
	 */
	public void timeLastResponse() {
		for (Slot slot : slots) {
			slot.showTimeLeft();
		}
	}

	/**
	 * One goods position: its views, the goods shown, and the network callbacks for its
	 * add-to-cart request.
	 */
	protected class Slot implements OnClickListener, BusinessResponse {
		View cell;
		WebImageView photo;
		TextView name;
		TextView price;
		TextView time;
		View addCart;
		/**
		 * Null after binding an empty slot; onClick and showTimeLeft both check it.
		 */
		SIMPLEGOODS goods;

		void bind(SIMPLEGOODS goods) {
			this.goods = goods;
			if (goods == null) {
				cell.setVisibility(View.INVISIBLE);
				return;
			}
			cell.setVisibility(View.VISIBLE);
			photo.setImageWithURL(getContext(), goods.img == null ? null : goods.img.thumb, R.drawable.default_image);
			name.setText(goods.name);
			price.setText(goods.show_price_format);
			showTimeLeft();
		}

		void showTimeLeft() {
			// Without goods or a promote_end_date the countdown text is empty, which hides the
			// label below.
			String left = goods == null || Util.isNullOrEmptyString(goods.promote_end_date) ? "" : TimeUtil.timeLeft(goods.promote_end_date);
			// INVISIBLE keeps both slots of the row the same height.
			time.setVisibility(left.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			// The text is set even while hidden, so a hidden label still reads 剩余.
			time.setText("剩余" + left);
		}

		@Override
		public void onClick(View v) {
			if (goods == null) {
				return;
			}
			if (v == photo) {
				Intent intent = new Intent(getContext(), GoodDetailActivity.class);
				intent.putExtra("good_id", goods.goods_id);
				getContext().startActivity(intent);
			} else if (Utility.isLogin(getContext(), true)) {
				// Each tap builds its own model and registers this slot, so the reply comes back
				// to the slot that was tapped.
				GoodDetailModel model = new GoodDetailModel(getContext());
				model.addResponseListener(this);
				// One piece, with an empty attribute id list.
				model.cartCreate(goods.goods_id, new ArrayList<Integer>(), 1);
			}
		}

		@Override
		public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
			// Replies are told apart by the suffix of the request URL.
			if (url.endsWith(ProtocolConst.CARTCREATE)) {
				ToastView toast = new ToastView(getContext(), "成功加入购物车");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// Reads the cart again, then tells the cart badges its new count.
				if (ShoppingCartModel.getInstance() == null) {
					// getInstance is read right after this, so the new model is relied on to
					// become the shared instance.
					new ShoppingCartModel(getContext());
				}
				ShoppingCartModel.getInstance().addResponseListener(this);
				ShoppingCartModel.getInstance().cartList();
			} else if (url.endsWith(ProtocolConst.CART_LIST)) {
				// The slot unregisters after one cart reply, so later cart loads started elsewhere
				// do not post the count again through this slot.
				ShoppingCartModel.getInstance().removeResponseListener(this);
				MainToolBar.UpdateShopCarNum event = new MainToolBar.UpdateShopCarNum();
				event.num = ShoppingCartModel.getInstance().goods_num;
				EventBus.getDefault().post(event);
			}
		}
	}
}
