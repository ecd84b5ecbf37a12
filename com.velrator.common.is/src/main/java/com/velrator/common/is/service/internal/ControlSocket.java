/*
 * Connects out to a control server through a ControlSocketThread, queues OutMessage objects on it
 * for sending, and passes that thread's connection events on to an IISMNotify. A message sent
 * before any thread exists is answered with an E4 error instead of being queued.
 */
package com.velrator.common.is.service.internal;

import com.velrator.common.is.ISPlugin;
import com.velrator.common.is.service.internal.messages.in.InMessage;
import com.velrator.common.is.service.internal.messages.out.OutMessage;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ControlSocket implements IISNotify
{
	private ControlSocketThread socketThread = null;
	private IISMNotify iSMNotify = null;

	/**
	 * Returns before the connection is made, because the thread connects in the background and
	 * reports through the IISNotify methods below. If the host can't be resolved, no thread is
	 * made, so later sends get the E4 reply.
	 */
	public synchronized void connect(String host, int portNo, IISMNotify iSMNotify)
	{
		// Set before the thread starts, because the thread's callbacks forward to it.
		this.iSMNotify = iSMNotify;
		InetAddress socketTargetIPAddress;

		try
		{
			socketTargetIPAddress = InetAddress.getByName(host);

			try
			{
				socketThread = new ControlSocketThread(socketTargetIPAddress, portNo, this);
			}
			catch (Exception e)
			{
				ISPlugin.log("Failed, creating e2 studio control socket", e);
			}
		}
		catch (UnknownHostException e1)
		{
			ISPlugin.log("Failed, creating e2 studio control socket, unknown host", e1);
		}
	}

	public synchronized void sendMessage(OutMessage message)
	{
		if (socketThread == null)
		{
			message.replyMessageError("E4 Not connected, message not sent");
			return;
		}
		try
		{
			socketThread.addMessage(message);
		}
		catch (Exception e)
		{
			ISPlugin.log("Failed, adding message to e2 studio control socket", e);
		}
	}

	public void disconnect()
	{
		if (socketThread != null)
		{
			socketThread.disconnect();
		}
	}

	/////////////////////////////////IISNotify START/////////////////////////////////
	public void connectedNotify()
	{
		iSMNotify.connectedNotifyControl();
	}

	public void disconnectedNotify()
	{
		iSMNotify.disconnectedNotifyControl();
	}

	public void connectionFailedNotify()
	{
		iSMNotify.disconnectedNotifyControl();
	}

	@Override
	public void socketOpenedNotify()
	{
	}

	@Override
	public InMessage receivedMessageNotify(String message)
	{
		return null;
	}

	@Override
	public void socketOpenedNotify(int portNo)
	{
	}

	/////////////////////////////////IISNotify END/////////////////////////////////
}
