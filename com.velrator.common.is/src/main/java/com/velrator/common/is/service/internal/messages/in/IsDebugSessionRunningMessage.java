/*
 * Reports a session's run state, optionally for one named core, by asking whether it is suspended
 * and replying with suspended or running.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class IsDebugSessionRunningMessage extends InMessage
{
	public IsDebugSessionRunningMessage()
	{
		super();
		leader = "IsDebugSessionRunning";
	}

	protected boolean processMessage(String params, IInMessageSupport is)
	{
		boolean retval = false;

		String parameters[] = params.split(",");
		// The lower bound matters because a lone comma splits into zero fields. With one field the
		// core name stays null, and "S1,core0" passes core0.
		if (parameters.length > 0 && parameters.length <= 2)
		{
			String sessionID = parameters[0];
			String coreName = null;
			
			if (parameters.length > 1)
			{
				coreName = parameters[1];
			}
			
			Boolean rv = is.getDsfServer().isDebugSessionSuspended(sessionID, coreName);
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
