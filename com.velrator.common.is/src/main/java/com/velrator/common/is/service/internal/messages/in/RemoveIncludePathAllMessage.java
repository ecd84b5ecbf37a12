/*
 * Handles RemoveIncludePathAll with a project name and an include path. Unlike RemoveIncludePath
 * it carries no configuration name, and the server's true or false result selects the OK or failed
 * reply.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class RemoveIncludePathAllMessage extends InMessage
{
	public RemoveIncludePathAllMessage()
	{
		this.leader = "RemoveIncludePathAll";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport)
	{
		String[] parameters = params.split(",");
		// split drops trailing empty fields, so "proj," gives one field and fails this check.
		if (parameters.length == 2)
		{
			String projectName = parameters[0];
			String includePath = parameters[1];
			Boolean b = inMessageSupport.getDsfServer().removeIncludePathAll(projectName, includePath);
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
