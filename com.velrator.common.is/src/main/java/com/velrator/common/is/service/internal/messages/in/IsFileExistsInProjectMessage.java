/*
 * Answers whether a file path exists in a named project, replying with the text true or false.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class IsFileExistsInProjectMessage extends InMessage
{

	public IsFileExistsInProjectMessage()
	{
		super();
		leader = "IsFileExistsInProject";
	}

	protected boolean processMessage(String params, IInMessageSupport is)
	{
		String parameters[] = params.split(",");
		if (parameters.length == 2)
		{
			String projectName = parameters[0];
			String filePath = parameters[1];

			// Null leads to the invalid-parameters reply carrying the whole parameter string, so
			// the queued error shows both the project and the path.
			Boolean rv = is.getDsfServer().isFileExistInProject(projectName, filePath);
			if (rv != null)
			{
				setReply(rv.toString());
				return true;
			}
			else
			{
				setInvalidParametersReply(params);
			}
		}
		else
		{
			setIncorrectNoOfParametersReply(params);
		}
		return false;
	}
}
