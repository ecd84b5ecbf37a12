/*
 * Wraps an E2StudioServiceSocketThread, whose thread starts in the constructor, and forwards each
 * of its server socket events to the matching service callback of an IISMNotify.
 */
package com.velrator.common.is.service.internal;

import com.velrator.common.is.service.internal.messages.in.InMessage;

public class E2StudioServiceSocket implements IISNotify
{
	private int portNo = 0;
	private E2StudioServiceSocketThread thread = null;

	private IISMNotify iSMNotify = null;

	public E2StudioServiceSocket(int portNo, IISMNotify iSMNotify)
	{
		this.portNo = portNo;
		this.iSMNotify = iSMNotify;

		thread = new E2StudioServiceSocketThread(portNo, this);
	}

	/////////////////////////////////IISNotify START/////////////////////////////////
	public void connectedNotify()
	{
		iSMNotify.connectedNotifyService();

	}

	public void disconnectedNotify()
	{
		iSMNotify.disconnectedNotifyService();

	}

	public void connectionFailedNotify()
	{
		iSMNotify.connectionFailedNotifyService();
	}

	@Override
	public void socketOpenedNotify()
	{
		iSMNotify.openedNotifyService();
	}

	/**
	 * The InMessage returned here supplies the reply that the thread writes back for this line.
	 */
	@Override
	public InMessage receivedMessageNotify(String messageReceived)
	{
		return iSMNotify.receivedMessageNotifyService(messageReceived);
	}

	@Override
	public void socketOpenedNotify(int portNo)
	{
		iSMNotify.openedNotifyService(portNo);
	}
	/////////////////////////////////IISNotify END/////////////////////////////////

	public void disconnect()
	{
		// Ends the wait for a connection or, once connected, ends the read loop within about a
		// second.
		this.thread.disconnect();
	}
}
