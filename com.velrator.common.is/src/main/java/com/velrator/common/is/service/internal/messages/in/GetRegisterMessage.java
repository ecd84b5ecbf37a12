/*
 * Reads a register in a debug session by putting "$" in front of the given name, evaluating that
 * as an unsigned integer expression and replying with the value in lowercase hexadecimal.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

import java.math.BigInteger;

public class GetRegisterMessage extends InMessage {
	public GetRegisterMessage() {
		leader = "GetRegister";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {

		String[] parameters = params.split(",");

		if (parameters.length == 2) {
			String sessionId = parameters[0];
			String expression = parameters[1];
			// A name "abc" becomes the expression "$abc".
			expression = "$" + expression;
			
			BigInteger value = inMessageSupport.getDsfServer().getExpressionUI(sessionId, expression);

			if (value != null) {
				// A value of 4096 replies "1000".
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
