/*
 * Asks the server to include one source file in a given project and configuration, replying OK
 * only when it returns true.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class IncludeFileMessage extends InMessage
{

	public IncludeFileMessage()
	{
		super();
		leader = "IncludeFile";
	}

	protected boolean processMessage(String params, IInMessageSupport is)
	{
		String parameters[] = params.split(",");
		// Exactly three fields are required, in the order project, configuration, file. An empty
		// middle field such as "P,,f.c" still counts and is passed on as an empty string.
		if (parameters.length == 3)
		{
			String projectName = parameters[0];
			String configurationName = parameters[1];
			String sourceFile = parameters[2];

			Boolean b = is.getDsfServer().includeSourceFile(projectName, configurationName, sourceFile);
			if (b != null && b)
			{
				setOKReply();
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
