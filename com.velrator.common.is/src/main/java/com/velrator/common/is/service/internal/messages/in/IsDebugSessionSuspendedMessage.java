/*
 * Reports whether a single session is suspended, replying with suspended or running; unlike the
 * core-aware variant it accepts exactly one field.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class IsDebugSessionSuspendedMessage extends InMessage
{
	public IsDebugSessionSuspendedMessage()
	{
		super();
		leader = "IsDebugSessionSuspended";
	}

	protected boolean processMessage(String params, IInMessageSupport is)
	{
		boolean retval = false;

		String parameters[] = params.split(",");
		if (parameters.length == 1)
		{
			String sessionID = parameters[0];

			// A null answer is reported as an invalid session ID naming the value received, rather
			// than as a generic failure.
			Boolean rv = is.getDsfServer().isDebugSessionSuspended(sessionID);
			if (rv != null)
			{
				setReply(rv ? "suspended" : "running");
				retval = true;
			}
			else
			{
				setInvalidSessionIDReply(sessionID);
			}
		}
		else
		{
			setIncorrectNoOfParametersReply(params);
		}
		return retval;
	}
}
