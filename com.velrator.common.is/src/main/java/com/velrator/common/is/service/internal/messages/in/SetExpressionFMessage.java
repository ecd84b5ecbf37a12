/*
 * Handles SetExpressionF, which assigns a floating-point value to an expression in the debug
 * session named by the first field. The server's result picks the OK or failed reply.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class SetExpressionFMessage extends InMessage
{
	public SetExpressionFMessage()
	{
		this.leader = "SetExpressionF";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport)
	{
		String[] parameters = params.split(",");
		if (parameters.length == 3)
		{
			String sessionId = parameters[0];
			String expression = parameters[1];
			// new Double parses the text the way Double.valueOf does, so "2.5" and "1e3" are
			// accepted. Text that is not a number throws NumberFormatException.
			Double value = new Double(parameters[2]);
			Boolean b = inMessageSupport.getDsfServer().setExpressionF(sessionId, expression, value);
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
