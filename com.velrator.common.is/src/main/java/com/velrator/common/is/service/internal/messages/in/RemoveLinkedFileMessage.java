/*
 * Handles RemoveLinkedFile with a project name and a file path, asking the server to remove that
 * linked file from the project.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class RemoveLinkedFileMessage extends InMessage
{
	public RemoveLinkedFileMessage()
	{
		this.leader = "RemoveLinkedFile";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport)
	{
		String[] parameters = params.split(",");
		if (parameters.length == 2)
		{
			String projectName = parameters[0];
			String filePath = parameters[1];
			Boolean b = inMessageSupport.getDsfServer().removeLinkedFile(projectName, filePath);
			// A false and a null result both produce the invalid-parameters reply here, not a
			// failed reply, with params passed along to it.
			if (b != null && b)
			{
				setOKReply();
				return true;
			}
			else
				setInvalidParametersReply(params);
		}
		else
			setIncorrectNoOfParametersReply(params);
		return false;
	}
}
