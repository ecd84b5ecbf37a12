/*
 * A startable and stoppable reminder bound to a session id, with an empty name unless overridden.
 */
package com.velrator.common.is.service;

public interface IReminder {
	public void start();
	public void stop();
	public String getSessionId();
	public default String getName() {
		return ""; //$NON-NLS-1$
	}
}
