/*
 * Handles GetDebugConfigurationNames: an empty parameter string gets the number of debug
 * configurations, and a single index gets the name at that index.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetDebugConfigurationNamesMessage extends InMessage {
	public GetDebugConfigurationNamesMessage() {
		this.leader = "GetDebugConfigurationNames";
	}
	
	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {

		// The names are fetched before the parameters are checked, so even a malformed request
		// queries the server, and a null list gives a failed reply whatever was sent.
		String[] configurationNames = inMessageSupport.getDsfServer().getDebugConfigurationNames();
		if (configurationNames != null) {
			if (params.length() == 0) {
				setReply(Integer.toString(configurationNames.length));
				return true;
			} else {
				String[] parameters = params.split(",");
				if (parameters.length == 1) {
					Integer index = new Integer(parameters[0]);
					if (index >= 0 && index < configurationNames.length) {
						setReply(configurationNames[index]);
						return true;
					} else {
						setInvalidParametersReply(params);
					}
				} else {
					setIncorrectNoOfParametersReply(params);
				}
			}
		} else {
			setFailedReply();
		}
		return false;
	}
}
