/*
 * Receives the IReminder whose time interval has elapsed.
 */
package com.velrator.common.is.service;

public interface ITimeElapsedEventListener {
	public void timeElapseEventTriggered(IReminder reminder);
}
