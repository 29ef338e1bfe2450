/*
 * Posts this same object on the default EventBus every second, the first post at once, from a
 * background Timer thread until stop cancels it.
 */
package com.cyveto.yjs.task;

import com.cyveto.yjs.event.Event;
import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class TimeSecendTask extends Event{

	private Timer timer;
	private TimerTask task;
	
	public TimeSecendTask(){
	}
	
	public void start(){
		// Ends any earlier timer first, so a restart never doubles the posts.
		stop();
		
		fromClass = TimeSecendTask.class;
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				EventBus.getDefault().post(TimeSecendTask.this);
			}
		};
		timer.schedule(task, 0, 1000);
	}
	
	public void stop(){
		if(timer != null){
			timer.cancel();
		}
	}
	
	
}
