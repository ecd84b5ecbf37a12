/*
 * Turns the skipping of all breakpoints on or off through the server from a single flag field,
 * replying OK when the server returns true.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class SkipAllBreakpointsMessage extends InMessage
{
	public SkipAllBreakpointsMessage()
	{
		this.leader = "SkipAllBreakpoints";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport)
	{
		String[] parameters = params.split(",");
		if (parameters.length == 1)
		{
			// Only "true", in any letter case, turns skipping on. Every other value, including an
			// empty field, turns it off.
			boolean skip = Boolean.parseBoolean(parameters[0]);
			Boolean success = inMessageSupport.getDsfServer().skipAllBreakpoints(skip);
			if (success != null && success)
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
