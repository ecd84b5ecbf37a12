/*
 * Resumes a debug session from one to three fields: a session ID, an optional wait-for-break flag
 * and an optional core name. Missing optional fields default to false and null before the server
 * call, and a null result is reported as an invalid session ID.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class ResumeDebugSessionMessage extends InMessage
{
	public ResumeDebugSessionMessage()
	{
		this.leader = "ResumeDebugSession";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport)
	{
		String[] parameters = params.split(",");
		// "s1" gives waitBreak false and coreName null, while "s1,true,core0" fills both. An empty
		// params string still gives one empty session ID field.
		if (parameters.length > 0 && parameters.length <= 3)
		{
			String sessionId = parameters[0];
			boolean waitBreak = false;
			String coreName = null;

			if (parameters.length > 1)
				waitBreak = Boolean.parseBoolean(parameters[1]);

			if (parameters.length > 2)
				coreName = parameters[2];

			Boolean success = inMessageSupport.getDsfServer().resumeDebugSession(sessionId,
			                  waitBreak, coreName);

			if (success != null)
			{
				if (success)
				{
					setOKReply();
					return true;
				}
				else
					setFailedReply();
			}
			else
				setInvalidSessionIDReply(sessionId);

		}
		else
			setIncorrectNoOfParametersReply(params);
		return false;
	}
}
