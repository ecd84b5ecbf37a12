/*
 * Imports a project from a single path parameter and replies OK only when the server reports true.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class ImportProjectMessage extends InMessage
{

	public ImportProjectMessage()
	{
		super();
		leader = "ImportProject";
	}

	protected boolean processMessage(String params, IInMessageSupport is)
	{
		// A path containing a comma splits into several fields and gets the incorrect-number reply
		// instead of an import attempt.
		String parameters[] = params.split(",");
		if (parameters.length == 1)
		{
			String projectPath = parameters[0];

			Boolean b = is.getDsfServer().importProject(projectPath);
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
