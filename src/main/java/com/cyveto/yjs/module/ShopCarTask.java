/*
 * Runs a one-second timer that posts a tick to the default EventBus. While the cart model holds
 * goods, each tick either asks the model for the cart time, when diff_time is not positive, or
 * posts an Event with the seconds left and the count. Once time has run out, the count is zeroed
 * and the cart cleared before the event is sent.
 */
package com.cyveto.yjs.module;

import com.cyveto.yjs.model.ShoppingCartModel;
import de.greenrobot.event.EventBus;
import com.braneza.BeeFramework.Utils.MyTime;

import java.util.Timer;
import java.util.TimerTask;

public class ShopCarTask {
    public static class SecendTimer{

    }
    public static class Event{
        public long lastTime ;
        public int num;
    }

    private Timer timer;
    private TimerTask task;
    public void start(){
        timer  = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new SecendTimer());
                if(ShoppingCartModel.getInstance() != null && ShoppingCartModel.getInstance().goods_num>0) {
                    if (ShoppingCartModel.getInstance().diff_time <= 0) {
                        ShoppingCartModel.getInstance().featchCarTime();
                    } else {
                        Event event = new Event();
                        // The seconds left are diff_time minus the service time divided by 1000:
                        // diff_time 1000 with a service time of 995000 gives 5.
                        event.lastTime = ShoppingCartModel.getInstance().diff_time - (MyTime.getCurrentServiceTime() / 1000);
                        if(event.lastTime<0){//超过有效期限，清空购物车
                            ShoppingCartModel.getInstance().goods_num = 0;
                            ShoppingCartModel.getInstance().clearCar();
                        }
                        event.num = ShoppingCartModel.getInstance().goods_num;
                        EventBus.getDefault().post(event);
                    }
                }
            }
        };
        // The first run is immediate, then one every 1000 ms on the Timer's own thread.
        timer.schedule(task, 0, 1000);
    }

    /**
     * Before start has been called there is no timer, so this does nothing.
     */
    public void stop(){
        if(timer != null) timer.cancel();
    }
}
