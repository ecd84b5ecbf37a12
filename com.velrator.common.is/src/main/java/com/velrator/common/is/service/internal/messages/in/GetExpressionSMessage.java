/*
 * Evaluates an expression in a debug session as a string and replies with that text; a null result
 * is reported as invalid parameters.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetExpressionSMessage extends InMessage {
	public GetExpressionSMessage() {
		leader = "GetExpressionS";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {

		String[] parameters = params.split(",");

		if (parameters.length == 2) {
			String sessionId = parameters[0];
			String expression = parameters[1];

			String value = inMessageSupport.getDsfServer().getExpressionS(sessionId, expression);

			if (value != null) {
				// toString on a String gives back the same text, so the reply is exactly what the
				// server returned.
				setReply(value.toString());
				return true;
			} else {
				setInvalidParametersReply(params);
			}
		} else {
			setIncorrectNoOfParametersReply(params);
		}
		return false;
	}
}
