/*
 * Handles SetDebugConfigurationOption. It sets one option, identified by its ID, on a named debug
 * configuration, and uses the rest of the message as the option value.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class SetDebugConfigurationOptionMessage extends InMessage
{
	public SetDebugConfigurationOptionMessage()
	{
		this.leader = "SetDebugConfigurationOption";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport)
	{
		// Limit 3 keeps commas inside the last field, so "cfg,opt,a,b" gives option info "a,b". It
		// also keeps a trailing empty value, so "cfg,opt," still has three fields.
		String[] parameters = params.split(",", 3);
		if (parameters.length == 3)
		{
			String configurationName = parameters[0];
			String optionId = parameters[1];
			String optionInfo = parameters[2];
			Boolean success = inMessageSupport.getDsfServer().setDebugConfigurationOption(
			                      configurationName, optionId, optionInfo);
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
