/*
 * Events a socket thread reports to its owner; receivedMessageNotify returns the InMessage that
 * answers a received line.
 */
package com.velrator.common.is.service.internal;

import com.velrator.common.is.service.internal.messages.in.InMessage;

public interface IISNotify
{
	void connectedNotify();
	void disconnectedNotify();
	void connectionFailedNotify();
	void socketOpenedNotify();
	void socketOpenedNotify(int portNo);
	InMessage receivedMessageNotify(String messageReceived);
}
