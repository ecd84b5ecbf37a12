/*
 * Asks the server to open a named project and replies OK only when it returns true; false and null
 * both give the plain failure reply.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class OpenProjectMessage extends InMessage
{

	public OpenProjectMessage()
	{
		super();
		leader = "OpenProject";
	}

	protected boolean processMessage(String params, IInMessageSupport is)
	{
		// A trailing comma is dropped by split, so "Proj," is still one field and opens Proj.
		String parameters[] = params.split(",");
		if (parameters.length == 1)
		{
			String projectName = parameters[0];

			Boolean b = is.getDsfServer().openProject(projectName);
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
