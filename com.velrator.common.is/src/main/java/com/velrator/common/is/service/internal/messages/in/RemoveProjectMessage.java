/*
 * Handles RemoveProject. It takes a project name and a flag, calls the server's deleteProject with
 * both, and replies OK only when that call returns true.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class RemoveProjectMessage extends InMessage
{
	public RemoveProjectMessage()
	{
		this.leader = "RemoveProject";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport)
	{
		String[] parameters = params.split(",");
		if (parameters.length == 2)
		{
			String projectName = parameters[0];
			// parseBoolean yields true only for "true" in any letter case. "yes", "1" or an empty
			// field all mean false, so content is kept unless the flag says true.
			boolean deleteContent = Boolean.parseBoolean(parameters[1]);
			Boolean b = inMessageSupport.getDsfServer().deleteProject(projectName,
					deleteContent);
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
