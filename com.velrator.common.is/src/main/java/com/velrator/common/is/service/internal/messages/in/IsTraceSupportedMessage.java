/*
 * Asks the feature provider manager whether a session supports tracing, replying true or false, or
 * a failure reply when it returns null.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class IsTraceSupportedMessage extends InMessage
{
	public IsTraceSupportedMessage()
	{
		super();
		leader = "IsTraceSupported";
	}

	protected boolean processMessage(String params, IInMessageSupport is)
	{
		String parameters[] = params.split(",");
		if (parameters.length == 1)
		{
			String sessionID = parameters[0];

			// Only a null result fails; a false answer is still a successful reply.
			Boolean rv = is.getDsfServer().getFeatureProviderManager().isTraceSupported(sessionID);
			if (rv != null)
			{
				setReply(rv.toString());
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
