/*
 * Calls a listener repeatedly on its own thread. start() creates a thread that triggers the
 * listener, sleeps interval milliseconds and repeats. stop() only clears the thread field, so the
 * loop ends after its current sleep once that field no longer holds the running thread. Calling
 * start() again retires the previous thread the same way.
 */
package com.velrator.common.is.service.internal;

import com.velrator.common.is.ISPlugin;
import com.velrator.common.is.service.IReminder;
import com.velrator.common.is.service.ITimeElapsedEventListener;

public class Reminder implements IReminder,Runnable {

	private long interval;
	private String sessionId;
	private Thread thread;
	private ITimeElapsedEventListener listener;
	private String name;
	
	public Reminder(String sessionId, String name, long interval, ITimeElapsedEventListener listener) {
		super();
		this.interval = interval;
		this.sessionId = sessionId;
		this.listener = listener;
		this.name = name;
	}

	@Override
	public void run() {

		Thread thisThread = Thread.currentThread();
		// The first trigger happens immediately, before any wait.
		while(thread == thisThread){
			
			trigger();

			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				ISPlugin.log(e.getMessage(),e);
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
	
	private void trigger(){
		listener.timeElapseEventTriggered(this);
	}
	
	@Override
	public void start() {
		thread = new Thread(this);
		thread.start();
		
	}

	@Override
	public void stop() {
		thread = null;
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public String getName() {
		return name;
	}

}
