/*
 * Callbacks to a registered client; by default the overload that carries an event ignores the
 * event and delegates to the one-argument form.
 */
package com.velrator.common.is.service;

public interface IClient {
	public void targetStatusChanged(String sessionId);
	public default void targetStatusChanged(String sessionId, String event) {
		targetStatusChanged(sessionId);
	}
	public void triggerTimeElapsedEvent(String reminderName);
}
