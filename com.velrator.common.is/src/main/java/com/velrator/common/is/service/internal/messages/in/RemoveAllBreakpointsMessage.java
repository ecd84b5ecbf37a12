/*
 * Handles RemoveAllBreakpoints, which takes no parameters. Any non-empty params text is rejected;
 * otherwise the server removes every breakpoint and the reply reflects its result.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class RemoveAllBreakpointsMessage extends InMessage
{
	public RemoveAllBreakpointsMessage()
	{
		this.leader = "RemoveAllBreakpoints";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport)
	{
		// The raw length is checked instead of split fields, because splitting "" yields one field
		// and would look like one parameter.
		if (params.length() == 0)
		{
			Boolean b = inMessageSupport.getDsfServer().removeAllBreakpoints();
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
