/*
 * Handles a suspend request that takes a session ID and an optional core name; the result of
 * suspendDebugSession picks the OK, failed or invalid-session reply.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class SuspendDebugSessionMessage extends InMessage{

	public SuspendDebugSessionMessage() {
		leader = "SuspendDebugSession";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		String [] parameters = params.split(",");

		// One or two params are accepted: 'S1' passes a null core name, and 'S1,core0' passes
		// core0.
		if(parameters.length >  0 && parameters.length <= 2){
			String sessionID = parameters[0];
			String coreName = null;
			if(parameters.length > 1){
				coreName = parameters[1];
			}

			Boolean b = inMessageSupport.getDsfServer().suspendDebugSession(sessionID, coreName);
			if(null != b){
				if(b){
					setOKReply();
					return true;
				}
				setFailedReply();
			}else{
				setInvalidSessionIDReply(sessionID);
			}
		}else{
			setIncorrectNoOfParametersReply(params);
		}
		return false;
	}
}
