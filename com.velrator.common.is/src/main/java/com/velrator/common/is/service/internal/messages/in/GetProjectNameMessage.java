/*
 * Resolves a project path to its project name through the DSF server and replies with the name, or
 * with the failed reply when the server returns null.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetProjectNameMessage extends InMessage {

	public GetProjectNameMessage() {
		leader = "GetProjectName";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		String[] parameters = params.split(",");

		// A path containing a comma becomes several fields and is rejected by this count check.
		if (parameters.length == 1) {
			String projectPath = parameters[0];
			String projectName = inMessageSupport.getDsfServer().getProjectName(projectPath);
			if (projectName != null) {
				setReply(projectName);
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
