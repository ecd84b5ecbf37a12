/*
 * Handles GetBuildConfigurationNames: a project name alone gets the number of its build
 * configurations, and a project name plus an index gets the name at that index.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetBuildConfigurationNamesMessage extends InMessage {
	
	public GetBuildConfigurationNamesMessage() {
		this.leader = "GetBuildConfigurationNames";
	}
	
	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {

		String[] parameters = params.split(",");
		
		if (parameters.length == 1 || parameters.length == 2) {
			String projectName = parameters[0];
			
			String[] configurationNames = inMessageSupport.getDsfServer().getBuildConfigurationNames(projectName);
			if (configurationNames != null) {
				
				if (parameters.length == 1) {
					setReply(Integer.toString(configurationNames.length));
					return true;
				} else {
					// The index must lie between 0 and the count minus one: with three names,
					// "p,2" replies with the third and "p,3" is invalid, while a non-numeric index
					// throws NumberFormatException.
					Integer index = new Integer(parameters[1]);
					if (index >= 0 && index < configurationNames.length) {
						setReply(configurationNames[index]);
						return true;
					} else {
						setInvalidParametersReply(params);
					}
				}
			} else {
				setFailedReply();
			}
		} else {
			setIncorrectNoOfParametersReply(params);
		}
		
		return false;
	}
}
