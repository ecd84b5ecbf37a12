/*
 * Asks the server to include a source folder in a given project and configuration, replying OK
 * only when it returns true.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class IncludeSourceFolderMessage extends InMessage
{

	public IncludeSourceFolderMessage()
	{
		super();
		leader = "IncludeSourceFolder";
	}

	protected boolean processMessage(String params, IInMessageSupport is)
	{
		String parameters[] = params.split(",");
		if (parameters.length == 3)
		{
			String projectName = parameters[0];
			String configurationName = parameters[1];
			String folderName = parameters[2];

			// The null check comes first so a null result is never unboxed; null and false both
			// end in the generic Failed reply.
			Boolean b = is.getDsfServer().includeSourceFolder(projectName, configurationName, folderName);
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
