/*
 * Handles RemoveFunctionBreakpoint. The single parameter is the function name, passed unchanged to
 * the server; a true result gives an OK reply and false gives a failed reply.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class RemoveFunctionBreakpointMessage extends InMessage
{
	public RemoveFunctionBreakpointMessage()
	{
		this.leader = "RemoveFunctionBreakpoint";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport)
	{
		// A name containing a comma splits into several fields and is rejected by the count check.
		String[] parameters = params.split(",");
		if (parameters.length == 1)
		{
			String function = parameters[0];
			Boolean b = inMessageSupport.getDsfServer().removeFunctionBreakpoint(function);
			if (b != null)
				if (b)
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
