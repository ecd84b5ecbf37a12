package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

import java.util.Map;
import java.util.stream.Collectors;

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
				String reply = result.entrySet().stream().map(entry -> String.format("\"%s\":\"%s\"", escape(entry.getKey()), escape(entry.getValue()))).collect(Collectors.joining());

				setReply(reply);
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
