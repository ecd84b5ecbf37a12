/*
 * Evaluates an expression in a debug session as an integer, optionally for a core named in a third
 * parameter, and replies with the value in lowercase hexadecimal without any prefix.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

import java.math.BigInteger;

public class GetExpressionIMessage extends InMessage {
	public GetExpressionIMessage() {
		leader = "GetExpressionI";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {

		String[] parameters = params.split(",");

		if ( parameters.length == 2 || parameters.length == 3) {
			String sessionId = parameters[0];
			String expression = parameters[1];
			// Stays null when only two parameters are sent, so the server call receives no core
			// name.
			String coreName = null;
			if ( parameters.length == 3) {		
				coreName = parameters[2]; 
			}

			BigInteger value = inMessageSupport.getDsfServer().getExpressionI(sessionId, expression, coreName);

			if (value != null) {
				// Radix 16 with no prefix: 255 replies "ff", and a negative value keeps its sign,
				// so -1 replies "-1".
				setReply(value.toString(16));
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
