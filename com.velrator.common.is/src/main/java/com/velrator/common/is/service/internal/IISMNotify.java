/*
 * Callbacks through which the control and service sockets report connection events and incoming
 * messages to the object managing them. receivedMessageNotifyService returns the InMessage whose
 * reply goes back to the client.
 */
package com.velrator.common.is.service.internal;

import com.velrator.common.is.service.internal.messages.in.InMessage;

public interface IISMNotify
{
	//control socket
	void connectedNotifyControl();
	void disconnectedNotifyControl();
	void connectionFailedNotifyControl();

	//service
	void servicePortNoNotifyControl(int portNo);
	void sendControlMessage(String message);
	void openedNotifyService();
	void openedNotifyService(int portNo);
	void connectedNotifyService();
	void disconnectedNotifyService();
	void connectionFailedNotifyService();
	InMessage receivedMessageNotifyService(String messageReceived);
	void debugSessionLaunched(String messageReceived);
	void debugSessionTerminated(String messageReceived);
	void disconnectRequest();
}
