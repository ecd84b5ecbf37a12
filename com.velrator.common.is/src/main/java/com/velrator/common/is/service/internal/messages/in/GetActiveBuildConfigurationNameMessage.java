/*
 * Handles GetActiveBuildConfigurationName: it looks up the active build configuration of one
 * project and sends its name as the reply.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetActiveBuildConfigurationNameMessage extends InMessage {
	
	public GetActiveBuildConfigurationNameMessage() {
		this.leader = "GetActiveBuildConfigurationName";
	}
	
	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		
		String[] parameters = params.split(",");
		boolean status = false;
		if (parameters.length == 1) {
			String projectName = parameters[0];
			String configurationName = inMessageSupport.getDsfServer().getActiveBuildConfigurationName(projectName);
			// A null name gives a failed reply and returns false; an empty parameter string is
			// still sent to the server as one empty project name.
			if (configurationName != null) {
				setReply(configurationName);
				status = true;
			} else {
				setFailedReply();
			}
		} else {
			setIncorrectNoOfParametersReply(params);
		} 
		return status;
	}
}
