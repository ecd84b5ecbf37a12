/*
 * Resets a debug session named by the single parameter by running debug commands in order: monitor
 * reset, then monitor skip_continue, then -exec-continue. Each step runs only when the one before
 * returned true. OK is replied only after the continue command has been sent.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class ResetDebugSessionMessage extends InMessage
{
	public ResetDebugSessionMessage()
	{
		this.leader = "ResetDebugSession";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport)
	{
		String[] parameters = params.split(",");
		if (parameters.length == 1)
		{
			String sessionId = parameters[0];
			String command = "monitor reset";
			Boolean bReset = inMessageSupport.getDsfServer().executeDebugCommand(sessionId, command);
			// The reset result picks the reply when the sequence stops early. A null result gives
			// the invalid-parameters reply, and false gives the failed reply without trying
			// skip_continue.
			if (bReset != null)
			{
				if (bReset)
				{
					Boolean bSkip = inMessageSupport.getDsfServer().executeDebugCommand(
					                    sessionId,
					                    "monitor skip_continue");
					if (bSkip != null && bSkip)
					{
						// run go command to get continue back regardless of result
						inMessageSupport.getDsfServer().executeDebugCommand(sessionId, "-exec-continue");
						setOKReply();
						return true;
					}
					else
					{
						setFailedReply();
					}
				}
				else
				{
					setFailedReply();
				}
			}
			else
				setInvalidParametersReply(params);
		}
		else
			setIncorrectNoOfParametersReply(params);
		return false;
	}
}
