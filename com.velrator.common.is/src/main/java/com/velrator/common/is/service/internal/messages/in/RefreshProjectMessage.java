/*
 * Handles the RefreshProject request. It reads exactly one comma-separated field as a project
 * name, asks the DSF server to refresh that project, and replies OK only when the server returns
 * true.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class RefreshProjectMessage extends InMessage
{
	public RefreshProjectMessage()
	{
		this.leader = "RefreshProject";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport)
	{
		// An empty params string still splits into one empty field, so it passes the count check
		// and an empty project name is sent on.
		String[] parameters = params.split(",");
		if (parameters.length == 1)
		{
			String projectName = parameters[0];
			Boolean b = inMessageSupport.getDsfServer().refreshProject(projectName);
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
