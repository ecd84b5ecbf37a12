/*
 * Handles RemoveLibraryAll. It takes a project name and a library file and asks the server to
 * remove that library with no configuration name; a true result maps to OK and false to failed.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class RemoveLibraryAllMessage extends InMessage
{
	public RemoveLibraryAllMessage()
	{
		this.leader = "RemoveLibraryAll";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport)
	{
		String[] parameters = params.split(",");
		// Exactly two fields are required. "proj,lib,extra" gives three and gets the
		// parameter-count reply.
		if (parameters.length == 2)
		{
			String projectName = parameters[0];
			String libraryFile = parameters[1];
			Boolean b = inMessageSupport.getDsfServer().removeLibraryFileAll(projectName, libraryFile);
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
