/*
 * Answers GetTraceProviders in the same way. An empty parameter string fetches the trace providers
 * map and, if it is not null, replies with it formatted and returns true. Otherwise a failed or
 * wrong-parameter-count reply is set and false is returned.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

import java.util.Map;

public class GetTraceProvidersMessage extends InMessage
{
	public GetTraceProvidersMessage()
	{
		super();
		leader = "GetTraceProviders";
	}

	protected boolean processMessage(String params, IInMessageSupport is)
	{
		if (params.length() == 0)
		{
			Map<String, String> result = is.getDsfServer().getFeatureProviderManager().getTraceProviders();
			if (result != null)
			{
				setReply(formatMapValue(result));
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
