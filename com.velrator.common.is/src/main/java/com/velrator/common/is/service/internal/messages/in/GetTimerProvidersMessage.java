/*
 * Answers GetTimerProviders. With an empty parameter string, it replies with the map the feature
 * provider manager returns, formatted, and yields true. A null map gives the failed reply, any
 * parameter gives the wrong-count reply, and both yield false.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

import java.util.Map;

public class GetTimerProvidersMessage extends InMessage
{
	public GetTimerProvidersMessage()
	{
		super();
		leader = "GetTimerProviders";
	}

	protected boolean processMessage(String params, IInMessageSupport is)
	{
		if (params.length() == 0)
		{
			Map<String, String> result = is.getDsfServer().getFeatureProviderManager().getTimerProviders();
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
