/*
 * Handles SetExpressionS, which assigns a string value to an expression in a debug session and
 * replies OK when the server returns true.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class SetExpressionSMessage extends InMessage
{
	public SetExpressionSMessage()
	{
		this.leader = "SetExpressionS";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport)
	{
		// Limit 3 lets the string value contain commas: "s1,msg,a,b" sets msg to "a,b". The
		// session ID and the expression themselves cannot hold a comma.
		String[] parameters = params.split(",", 3);
		if (parameters.length == 3)
		{
			String sessionId = parameters[0];
			String expression = parameters[1];
			String value = parameters[2];
			Boolean b = inMessageSupport.getDsfServer().setExpressionS(sessionId, expression, value);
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
