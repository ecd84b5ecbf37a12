/*
 * Handles DoesDebugSessionExist by asking the server whether the given session id exists and
 * replying "true" or "false".
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class DoesDebugSessionExistMessage extends InMessage {
	
	public DoesDebugSessionExistMessage() {
		this.leader = "DoesDebugSessionExist";
	}
	
	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		String[] parameters = params.split(",");
		boolean status = false;
		// An empty parameter string still splits into one empty field, so it reaches the server as
		// an empty session id.
		if (parameters.length == 1) {
			String sessionId = parameters[0];
			
			Boolean b = inMessageSupport.getDsfServer().doesDebugSessionExist(sessionId);
			setReply(b.toString());
			// Returns true whenever a reply was produced, even when the session does not exist.
			status = true;
		} else {
			setIncorrectNoOfParametersReply(params);
		} 
		return status;
	}
}
