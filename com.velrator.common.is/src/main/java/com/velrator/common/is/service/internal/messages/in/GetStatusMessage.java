/*
 * Replies "Ready for input" to a status request with no parameters and answers any parameter text
 * with the parameter-count reply.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetStatusMessage extends InMessage {
	public GetStatusMessage() {
		leader = "GetStatus";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {

		if (params.length() == 0) {
			setReply("Ready for input");
			return true;
		}

		setIncorrectNoOfParametersReply(params);
		return false;
	}

}
