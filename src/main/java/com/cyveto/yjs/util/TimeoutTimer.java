/*
 * Abstract Handler that calls timerOutFunction once timerOut ms, 18000 by default, have passed
 * after start, unless cancel comes first. The Timer thread only sends message 1, so the callback
 * runs on this Handler's Looper thread.
 */
package com.cyveto.yjs.util;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public abstract class TimeoutTimer extends Handler {
	
	/**
	 * 默认超时时间
	 * */
	public static final long DEFAULT_TIMEOUT = 18000;
	
	private long timerOut = DEFAULT_TIMEOUT;
	
	private Timer timer;
	
	private TimerTask task;
	
	public TimeoutTimer(){
	}
	
	public TimeoutTimer(long timeOut){
		this.timerOut = timeOut;
	}
	
	public void start(){
		// A restart drops the timeout still pending.
		cancel();
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				TimeoutTimer.this.sendMessage(message);
			}
		};
		
		timer.schedule(task, timerOut);
	}
	
	public void cancel(){
		if(timer != null){
			timer.cancel();
		}
		// The timer may already have posted its message.
		removeMessages(1);
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			timerOutFunction();
			// Runs after the callback, so a start made inside timerOutFunction is cancelled at
			// once.
			cancel();
			break;
		}
		super.handleMessage(msg);
	}
	
	public long getTimerOut() {
		return timerOut;
	}

	/**
	 * Read only by start, so a new value applies from the next start.
	 */
	public void setTimerOut(long timerOut) {
		this.timerOut = timerOut;
	}

	public abstract void timerOutFunction(); 
}
