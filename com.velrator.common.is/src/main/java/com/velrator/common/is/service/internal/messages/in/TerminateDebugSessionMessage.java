/*
 * Handles a terminate request with exactly one param, the session ID, notifying listeners before
 * it asks the server to end the session.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class TerminateDebugSessionMessage extends InMessage{

	public TerminateDebugSessionMessage(){
		leader = "TerminateDebugSession";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport){
		String [] parameters = params.split(",");
		if(parameters.length == 1){
			String sessionID = parameters[0];

			// The notice goes out before the server call and whatever its result, so it is sent
			// even when the ID proves invalid.
			inMessageSupport.getiISMNotify().debugSessionTerminated(sessionID);

			Boolean debugSessionTerminated = inMessageSupport.getDsfServer().terminateDebugSession(sessionID);

			if(null != debugSessionTerminated){
				if(debugSessionTerminated){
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
