/*
 * Applies trace settings to a debug session. The first field names the session, and everything
 * after the first comma is turned into a key-value map by the inherited extractMapValue and handed
 * to the feature provider manager.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

import java.util.Map;

public class SetTraceSettingsMessage extends InMessage
{
	public SetTraceSettingsMessage()
	{
		this.leader = "SetTraceSettings";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		// Limit 2 keeps all later commas in the settings text, so the map parser receives that
		// text whole.
		String[] parameters = params.split(",", 2);
		if (parameters.length == 2)
		{
			String sessionId = parameters[0];
			Map<String, String> settings = extractMapValue(parameters[1]);
			Boolean success = inMessageSupport.getDsfServer().getFeatureProviderManager().setTraceSettings(
					sessionId, settings);
			if (success != null && success)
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
