/*
 * Answers whether a named project exists, replying true or false, or a plain failure reply when
 * the server returns null.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class IsProjectExistsMessage extends InMessage
{

	public IsProjectExistsMessage()
	{
		super();
		leader = "IsProjectExists";
	}

	protected boolean processMessage(String params, IInMessageSupport is)
	{
		// An empty parameter string still yields one empty field, so it reaches the server as an
		// empty project name.
		String parameters[] = params.split(",");
		if (parameters.length == 1)
		{
			String projectName = parameters[0];

			Boolean rv = is.getDsfServer().isProjectExists(projectName);
			if (rv != null)
			{
				setReply(rv.toString());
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
