/*
 * Handles SetExpressionI, which assigns an integer value, sent in hexadecimal, to an expression in
 * the given debug session. The server's true result gives an OK reply.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

import java.math.BigInteger;

public class SetExpressionIMessage extends InMessage
{
	public SetExpressionIMessage()
	{
		this.leader = "SetExpressionI";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport)
	{
		String[] parameters = params.split(",");
		if (parameters.length == 3)
		{
			String sessionId = parameters[0];
			String expression = parameters[1];
			// The value is always read as radix 16 with no prefix handling. So "ff" is 255 and
			// "10" is sixteen, not ten, and a leading minus sign is accepted.
			BigInteger value = new BigInteger(parameters[2], 16);
			Boolean b = inMessageSupport.getDsfServer().setExpressionI(sessionId, expression, value);
			if (b != null && b)
			{
				setOKReply();
				return true;
			}
			else
				setFailedReply();
		}
		else
			setIncorrectNoOfParametersReply(params);
		return false;
	}

}
