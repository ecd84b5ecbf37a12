/*
 * Looks up a project by name and replies with its folder and path separated by a semicolon; folder
 * "p" and path "/w/p" reply "p;/w/p". An unknown project gets the failed reply.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.ProjectDetails;
import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetProjectDetailsMessage extends InMessage {
	public GetProjectDetailsMessage() {
		leader = "GetProjectDetails";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {

		String[] parameters = params.split(",");

		// A name containing a comma splits into several fields and gets the parameter-count reply.
		if (parameters.length == 1) {
			String projectName = parameters[0];
			ProjectDetails details = inMessageSupport.getDsfServer().getProjectDetails(projectName);
			if (details != null) {
				setReply(details.getProjectFolder() + ";" + details.getProjectPath());
				return true;
			} else {
				setFailedReply();
			}
		} else {
			setIncorrectNoOfParametersReply(params);
		}
		return false;
	}
}
