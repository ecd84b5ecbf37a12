/*
 * Handles the CreateNewBuildConfiguration request: it splits the parameter text into a project
 * name, a new configuration name and a base configuration name, then asks the server to create the
 * configuration and turns the result into a reply.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class CreateNewBuildConfigurationMessage extends InMessage {
	
	public CreateNewBuildConfigurationMessage() {
		this.leader = "CreateNewBuildConfiguration";
	}
	
	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		
		String[] parameters = params.split(",");
		boolean status = false;
		// Exactly three comma-separated fields are needed, and Java's split drops trailing empty
		// fields, so "p,c," counts as two.
		if (parameters.length == 3) {
			String projectName           = parameters[0];
			String configurationName     = parameters[1];			
			String baseConfigurationName = parameters[2];
						
			Boolean createNewBuildConfiguration = inMessageSupport.getDsfServer().createNewConfiguration(projectName, configurationName, baseConfigurationName);
			// A null result is answered as invalid parameters, while false gives a plain failed
			// reply.
			if (createNewBuildConfiguration != null) {
				if (createNewBuildConfiguration) {
					setOKReply();
					status = true;
				} else {
					setFailedReply();
				} 
			} else {
				setInvalidParametersReply(params);
			}
			
		} else {
			setIncorrectNoOfParametersReply(params);
		} 
		return status;
	}
}
