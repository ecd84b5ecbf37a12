/*
 * Handles RemoveIncludePath with project, configuration and include path in that order. It
 * forwards them unchanged to the server and answers OK on true or failed on false.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class RemoveIncludePathMessage extends InMessage
{
	public RemoveIncludePathMessage()
	{
		this.leader = "RemoveIncludePath";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport)
	{
		String[] parameters = params.split(",");
		// Because this split has no limit, a path that contains a comma yields more than three
		// fields and is rejected.
		if (parameters.length == 3)
		{
			String projectName = parameters[0];
			String configurationName = parameters[1];
			String includePath = parameters[2];
			Boolean b = inMessageSupport.getDsfServer().removeIncludePath(projectName, configurationName, includePath);
			if (b != null)
				if (b)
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
