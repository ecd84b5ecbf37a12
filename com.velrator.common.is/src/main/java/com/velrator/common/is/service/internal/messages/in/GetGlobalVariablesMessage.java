/*
 * Asks the DSF server for the global variables of one debug session and replies with the text it
 * returns, or with the failed reply on null.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetGlobalVariablesMessage extends InMessage {
	public GetGlobalVariablesMessage() {
		leader = "GetGlobalVariables";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {

		String[] parameters = params.split(",");

		// An empty params string still splits into one empty field, so it passes this check with
		// an empty session id.
		if (parameters.length == 1) {
			String sessionId = parameters[0];
			String result = inMessageSupport.getDsfServer().getGlobalVariables(sessionId);

			if (result != null) {
				setReply(result);
				return true;
			} else {
				setFailedReply();
			}
		} else {
			setIncorrectNoOfParametersReply(params);
		}
		return false;
	}
}
