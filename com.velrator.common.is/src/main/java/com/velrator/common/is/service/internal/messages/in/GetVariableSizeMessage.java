/*
 * Answers a variable-size query for a session and variable name, replying with the size as decimal
 * text, or a failure reply when the server returns null.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetVariableSizeMessage extends InMessage
{
	public GetVariableSizeMessage()
	{
		super();
		leader = "GetVariableSize";
	}

	protected boolean processMessage(String params, IInMessageSupport is)
	{
		// Without a limit, split drops trailing empty fields, so "S1," counts as one parameter and
		// gets the incorrect-number reply.
		String parameters[] = params.split(",");
		if (parameters.length == 2)
		{
			String sessionID = parameters[0];
			String variable = parameters[1];

			Integer size = is.getDsfServer().getVariableSize(sessionID, variable);
			if (size != null)
			{
				setReply(size.toString());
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
