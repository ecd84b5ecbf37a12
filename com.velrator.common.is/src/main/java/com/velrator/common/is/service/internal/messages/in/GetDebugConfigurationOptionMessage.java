/*
 * Handles GetDebugConfigurationOption: it reads one option, given by its id, from a named debug
 * configuration and replies with the option's value as text.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetDebugConfigurationOptionMessage extends InMessage {
	
	public GetDebugConfigurationOptionMessage() {
		this.leader = "GetDebugConfigurationOption";
	}
	
	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		
		String[] parameters = params.split(",");
		boolean status = false;
		if (parameters.length == 2) {
			String configurationName = parameters[0];
			String optionId = parameters[1];
			
			String optionValue = inMessageSupport.getDsfServer().getDebugConfigurationOption(configurationName, optionId);
			// A null value gives a failed reply, while an empty string is still sent as a normal
			// reply.
			if (optionValue != null) {
				setReply(optionValue);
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
