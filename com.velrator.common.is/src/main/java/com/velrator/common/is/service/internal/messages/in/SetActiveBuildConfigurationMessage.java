/*
 * Handles SetActiveBuildConfiguration with a project name and a configuration name, making the
 * named configuration active through the server.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class SetActiveBuildConfigurationMessage extends InMessage
{
	public SetActiveBuildConfigurationMessage()
	{
		this.leader = "SetActiveBuildConfiguration";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport)
	{
		String[] parameters = params.split(",");
		if (parameters.length == 2)
		{
			String projectName = parameters[0];
			String configurationName = parameters[1];
			Boolean setActiveBuildConfig = inMessageSupport.getDsfServer().setActiveBuildConfiguration(projectName, configurationName);
			// The three server outcomes map to three replies: true to OK, false to failed, and
			// null to invalid parameters. The nested ifs tie the second else to the null check,
			// and that binding produces this mapping.
			if (setActiveBuildConfig != null)
				if (setActiveBuildConfig)
				{
					setOKReply();
					return true;
				}
				else
					setFailedReply();
			else
				setInvalidParametersReply(params);
		}
		else
			setIncorrectNoOfParametersReply(params);
		return false;
	}
}
