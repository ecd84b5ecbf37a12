package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

import java.util.Map;
import java.util.stream.Collectors;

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
