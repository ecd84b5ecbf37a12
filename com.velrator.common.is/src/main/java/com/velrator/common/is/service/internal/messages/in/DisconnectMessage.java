/*
 * Handles Disconnect, which takes no parameters: it forwards a disconnect request to the notify
 * interface and replies OK.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class DisconnectMessage extends InMessage {

	public DisconnectMessage() {
		this.leader = "Disconnect";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		
		// Any text after the leader, even a single space, is rejected as a wrong parameter count.
		if (params.length() == 0) {
			inMessageSupport.getiISMNotify().disconnectRequest();
			setOKReply();
			return true;
		} else {
			setIncorrectNoOfParametersReply(params);
			return false;
		}
	}
}
