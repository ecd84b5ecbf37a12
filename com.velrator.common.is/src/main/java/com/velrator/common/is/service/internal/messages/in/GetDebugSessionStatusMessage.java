/*
 * Handles GetDebugSessionStatus: it asks the server for the status text of one debug session and
 * replies with that text unchanged.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetDebugSessionStatusMessage extends InMessage {
	
	public GetDebugSessionStatusMessage() {
		this.leader = "GetDebugSessionStatus";
	}
	
	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		
		String[] parameters = params.split(",");
		boolean status = false;
		if (parameters.length == 1) {
			String sessionId = parameters[0];
			
			String sessionStatus = inMessageSupport.getDsfServer().getDebugSessionStatus(sessionId);
			// Null gives a failed reply; an empty parameter string still reaches the server as an
			// empty session id.
			if (sessionStatus != null) {
				setReply(sessionStatus);
				status = true;
			} else {
				setFailedReply();
			} 
		} else {
			setIncorrectNoOfParametersReply(params);
		} 
		return status;
	}
}
