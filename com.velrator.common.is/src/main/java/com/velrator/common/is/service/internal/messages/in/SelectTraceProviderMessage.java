/*
 * Handles SelectTraceProvider. The single field names the trace provider that the server's feature
 * provider manager should select; a true result gives an OK reply and false a failed one.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class SelectTraceProviderMessage extends InMessage
{
	public SelectTraceProviderMessage()
	{
		this.leader = "SelectTraceProvider";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport)
	{
		String[] parameters = params.split(",");
		// An empty params string passes as one empty name, which is handed to the manager
		// unchanged.
		if (parameters.length == 1)
		{
			if (inMessageSupport.getDsfServer().getFeatureProviderManager().selectTraceProvider(
			        parameters[0]))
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
