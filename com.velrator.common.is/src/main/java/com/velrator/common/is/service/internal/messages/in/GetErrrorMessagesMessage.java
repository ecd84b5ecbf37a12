/*
 * Replies with the held error messages and then clears them, or with a fixed "no error messages"
 * line when there are none; any parameter text is rejected.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetErrrorMessagesMessage extends InMessage {
	public GetErrrorMessagesMessage() {
		leader = "GetErrorMessages";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {

		if (params.length() == 0) {
			String reply = getErrorMessages();
			if (reply != null) {
				setReply(reply);
				// Clearing runs only after the text has gone into the reply and only when there
				// was text to report.
				clearErrorMessages();
				return true;
			} else {
				setReply("no error messages\n");
				return true;
			}
		}
		setIncorrectNoOfParametersReply(params);
		return false;
	}
}
