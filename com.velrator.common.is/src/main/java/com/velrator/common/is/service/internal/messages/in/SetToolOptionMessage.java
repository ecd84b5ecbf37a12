/*
 * Handles SetToolOption with project, configuration, tool, option name and option value, in that
 * order. All five are forwarded to the server's setToolOption, and its true result gives an OK
 * reply.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class SetToolOptionMessage extends InMessage
{
	public SetToolOptionMessage()
	{
		this.leader = "SetToolOption";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport)
	{
		// Limit 5 keeps commas inside the option value, so "p,c,t,o,-a,-b" gives the value
		// "-a,-b". The first four fields cannot contain a comma.
		String[] parameters = params.split(",", 5);
		if (parameters.length == 5)
		{
			String projectName = parameters[0];
			String configurationName = parameters[1];
			String toolName = parameters[2];
			String optionName = parameters[3];
			String optionValue = parameters[4];
			Boolean b = inMessageSupport.getDsfServer().setToolOption(projectName, configurationName, toolName, optionName, optionValue);
			if (b != null && b)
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
