/*
 * Answers a variable-type query for a session and variable name, replying with the type string
 * exactly as the server returns it.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetVariableTypeMessage extends InMessage
{
	public GetVariableTypeMessage()
	{
		super();
		leader = "GetVariableType";
	}

	protected boolean processMessage(String params, IInMessageSupport is)
	{
		String parameters[] = params.split(",");
		if (parameters.length == 2)
		{
			String sessionID = parameters[0];
			String variable = parameters[1];

			// Only null is treated as failure; an empty type string still goes back as a
			// successful reply.
			String rv = is.getDsfServer().getVariableType(sessionID, variable);
			if (rv != null)
			{
				setReply(rv);
				return true;
			}
			else
			{
				setFailedReply();
			}
		}
		else
		{
			setIncorrectNoOfParametersReply(params);
		}

		return false;
	}
}
