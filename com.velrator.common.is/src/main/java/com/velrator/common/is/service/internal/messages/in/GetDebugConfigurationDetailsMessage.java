/*
 * Handles GetDebugConfigurationDetails: it looks up a debug configuration by name and replies with
 * its project name and program path, separated by ";".
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.DebugConfigurationDetails;
import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetDebugConfigurationDetailsMessage extends InMessage {
	
	public GetDebugConfigurationDetailsMessage() {
		this.leader = "GetDebugConfigurationDetails";
	}
	
	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		
		String[] parameters = params.split(",");
		boolean status = false;
		// A name containing a comma splits into more fields and gets a wrong-count reply.
		if (parameters.length == 1) {
			String configurationName = parameters[0];
			
			DebugConfigurationDetails debugSessionDetails = inMessageSupport.getDsfServer().getDebugConfigurationDetails(configurationName);
			if (debugSessionDetails != null) {
				// Unlike the build configuration details reply, no newline is appended here.
				setReply(debugSessionDetails.getProjectName() + ";" + debugSessionDetails.getProgramPath());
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
