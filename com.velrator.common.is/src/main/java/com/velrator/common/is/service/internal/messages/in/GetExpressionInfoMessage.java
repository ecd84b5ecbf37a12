/*
 * Fetches the size, type and value of a variable in a debug session and replies with them joined
 * by semicolons. A null result means the lookup failed; a result with no value is treated as bad
 * parameters.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.ExpressionInfoDetails;
import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetExpressionInfoMessage extends InMessage {
	public GetExpressionInfoMessage() {
		leader = "GetExpressionInfo";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {

		String[] parameters = params.split(",");

		if (parameters.length == 2) {
			String sessionId = parameters[0];
			String variable = parameters[1];

			ExpressionInfoDetails result = inMessageSupport.getDsfServer().getExpressionInfo(sessionId, variable);

			if (result != null) {
				if (result.getExpressionValue() != null) {
					// Each part is formatted with %s, so size 4, type int and value 7 reply
					// "4;int;7".
					setReply(String.format("%s;%s;%s", result.getExpressionSize(), result.getExpressionType(),
							result.getExpressionValue()));
					return true;
				} else {
					setInvalidParametersReply(params);
				}
			} else {
				setFailedReply();
			}
		} else {
			setIncorrectNoOfParametersReply(params);
		}
		return false;
	}
}
