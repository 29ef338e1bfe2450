/*
 * Keeps a shopping-cart count badge in step with the cart, and opens the cart when the badge's
 * parent layout is tapped. The constructor makes sure the ShoppingCartModel instance exists. It
 * then shows the model's cached count, or asks the model for the cart list, whose replies arrive
 * in OnMessageResponse. Counts also come through onEvent, either as a toolbar update or as the
 * per-second event from ShopCarTask. These pass through a Handler before setShopCarNum changes the
 * badge.
 */
package com.cyveto.yjs.module;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.LoginActivity;
import com.cyveto.yjs.activity.ProfileAct;
import com.cyveto.yjs.activity.ShoppingCartActivity;
import com.cyveto.yjs.component.MainToolBar;
import com.cyveto.yjs.dialog.AlertDialog;
import com.cyveto.yjs.model.ShoppingCartModel;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCarComponent implements BusinessResponse {
    private TextView shopping_cart_num;
    private Context mContext;

    public ShopCarComponent(Context context, TextView msg){
        mContext = context;
        shopping_cart_num = msg;
        // The cart model outlives the screen: once the badge leaves its window, as when the screen
        // is closed, this component stops hearing the model's replies.
        msg.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                ShoppingCartModel.getInstance().removeResponseListener(ShopCarComponent.this);
            }
        });
        // The badge's parent must be a ViewGroup. The whole layout takes the tap, not just the
        // number, and the layout's first child is made visible as well.
        ViewGroup shopCartLayout = (ViewGroup) msg.getParent();

        shopCartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShopCar();
            }
        });


        shopCartLayout.setVisibility(View.VISIBLE);
        shopCartLayout.getChildAt(0).setVisibility(View.VISIBLE);


        // The getInstance calls that follow assume that constructing a ShoppingCartModel makes it
        // the instance.
        if(ShoppingCartModel.getInstance()==null){
            new ShoppingCartModel(context);
        }
        // A negative count is treated as not yet loaded and starts a fetch; a count of zero or
        // more is shown at once.
        if(ShoppingCartModel.getInstance().goods_num<0){
            refreshShopCart();
        }else{
            setShopCarNum(ShoppingCartModel.getInstance().goods_num);
        }

    }

    /**
     * With no uid stored under userInfo, the user is sent to the login screen with a notice
     * instead of to the cart.
     */
    private void toShopCar() {
        Intent intent = new Intent(mContext, ProfileAct.class);

        SharedPreferences sp = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        if (sp.getString("uid", "").equals("")) {
            intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
            String cr = mContext.getResources().getString(R.string.no_login);
            ToastView toast = new ToastView(mContext, cr);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        intent = new Intent(mContext, ShoppingCartActivity.class);
        mContext.startActivity(intent);
    }


    /**
     * A Handler made without a Looper argument is bound to the thread that creates this component,
     * so onEvent can post counts from another thread and the badge still changes on that one.
     * Message 0 shows the cart-cleared alert and hides the badge; message 1 shows arg1.
     */
    private Handler handler = new Handler() {
         public void handleMessage(android.os.Message msg) {
             if (msg.what == 0) {
                 String msg_tr = mContext.getString(R.string.shopcar_clear);
                 AlertDialog timeock = new AlertDialog(mContext,msg_tr);
                 timeock.show();
                 setShopCarNum(0);
             }
             else if (1 == msg.what) {
                 setShopCarNum(msg.arg1);
             }
         }
    };

    /**
     * Toolbar updates always reach the badge, but timer events do so only while the badge's parent
     * and its window are both visible.
     */
    public void onEvent(Object event) {
        View shopping_cart_num_p = (View) shopping_cart_num.getParent();
        if(event.getClass() == MainToolBar.UpdateShopCarNum.class){
                int num = ((MainToolBar.UpdateShopCarNum) event).num;
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = num;
                handler.sendMessage(msg);
        }

        else if(	   shopping_cart_num_p.getWindowVisibility() == View.VISIBLE
                    && shopping_cart_num_p.getVisibility()==View.VISIBLE
                    && event.getClass() == ShopCarTask.Event.class) {
                int lastTime = (int) ((ShopCarTask.Event) event).lastTime;
                // An expired cart queues message 0 before message 1, so the alert comes first.
                // ShopCarTask has already set the count to 0, so lastTime -3 with num 0 shows the
                // alert and leaves the badge hidden.
                if(lastTime<0){
                    handler.sendEmptyMessage(0);
                }
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = ((ShopCarTask.Event) event).num;
                handler.sendMessage(msg);
        }
    }



    /**
     * Does nothing when not logged in. Removing before adding keeps this listener from being
     * registered twice across repeated refreshes; it stays registered until the badge leaves its
     * window.
     */
    public void refreshShopCart() {

        if (Utility.isLogin(mContext,false)) {
            ShoppingCartModel.getInstance().removeResponseListener(this);
            ShoppingCartModel.getInstance().addResponseListener(this);
            ShoppingCartModel.getInstance().cartList();
        }
    }

    /**
     * Zero and negative counts hide the badge: 3 shows "3", while 0 or -1 sets it to GONE.
     */
    public void setShopCarNum(int num) {
        if(num>0){
            shopping_cart_num.setVisibility(View.VISIBLE);
            shopping_cart_num.setText(num + "");
        }else{
            shopping_cart_num.setVisibility(View.GONE);
        }

    }

    /**
     * The url and body are not read, so any reply the model sends refreshes the badge from
     * goods_num.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        setShopCarNum(ShoppingCartModel.getInstance().goods_num);
    }
}
