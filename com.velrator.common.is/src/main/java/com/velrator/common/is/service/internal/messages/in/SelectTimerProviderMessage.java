/*
 * Handles SelectTimerProvider by passing the single parameter to the feature provider manager's
 * selectTimerProvider, replying OK on true and failed on false.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class SelectTimerProviderMessage extends InMessage
{
	public SelectTimerProviderMessage()
	{
		this.leader = "SelectTimerProvider";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport)
	{
		String[] parameters = params.split(",");
		// A provider name containing a comma splits into more fields and gets the count reply.
		if (parameters.length == 1)
		{
			if (inMessageSupport.getDsfServer().getFeatureProviderManager().selectTimerProvider(parameters
			        [0]))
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
