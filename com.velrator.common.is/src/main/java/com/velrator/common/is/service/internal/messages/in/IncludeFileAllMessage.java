/*
 * Asks the server to include a source file in the named project, with no configuration argument,
 * replying OK only when it returns true.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class IncludeFileAllMessage extends InMessage
{

	public IncludeFileAllMessage()
	{
		super();
		leader = "IncludeFileAll";
	}

	protected boolean processMessage(String params, IInMessageSupport is)
	{
		String parameters[] = params.split(",");
		if (parameters.length == 2)
		{
			String projectName = parameters[0];
			String sourceFile = parameters[1];

			// False and null from the server both lead to the plain failure reply, which also
			// queues an error message for later retrieval.
			Boolean b = is.getDsfServer().includeSourceFileAll(projectName, sourceFile);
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
