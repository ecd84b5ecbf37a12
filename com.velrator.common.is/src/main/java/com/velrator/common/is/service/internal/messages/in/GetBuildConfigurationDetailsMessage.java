/*
 * Handles GetBuildConfigurationDetails: it looks up a named build configuration of a project and
 * replies with its artifact name and artifact path, separated by ";" and ended by a newline.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.BuildConfigurationDetails;
import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetBuildConfigurationDetailsMessage extends InMessage {
	
	public GetBuildConfigurationDetailsMessage() {
		this.leader = "GetBuildConfigurationDetails";
	}
	
	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		
		// The limit of 2 lets the configuration name contain commas, so "p,Debug,x" gives the
		// configuration "Debug,x".
		String[] parameters = params.split(",", 2);
		boolean status = false;
		if (parameters.length == 2) {
			String projectName   = parameters[0];
			String configName    = parameters[1];			
			
			BuildConfigurationDetails bcd = inMessageSupport.getDsfServer().getBuildConfigurationDetails(projectName, configName);
			if (bcd != null) {
				setReply(bcd.getArtifactName() +";" + bcd.getArtifactPath() + "\n");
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
