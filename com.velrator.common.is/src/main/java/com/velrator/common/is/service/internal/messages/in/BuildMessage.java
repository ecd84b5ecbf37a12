/*
 * Handles Build, which takes a project and configuration name. It replies OK or failed from the
 * server's answer, and a null answer gives the invalid-parameters reply.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class BuildMessage extends InMessage{

	public BuildMessage(){
		leader = "Build";
	}
	
	@Override
	protected boolean processMessage(String params,IInMessageSupport inMessageSupport) {
		String[] parameters = params.split(",");
		if(parameters.length == 2)
		{
			String projectName = parameters[0];
			String configurationName = parameters[1];

			Boolean b = inMessageSupport.getDsfServer().build(projectName,configurationName);
			// Here null is read as the server rejecting the names, which is different from a build
			// that ran and failed.
			if(b != null){
				if(b){
					setOKReply();
					return true;
				}else{
					setFailedReply();
				}
			}else{
				setInvalidParametersReply(params);
			}
		}
		else 
		{
			setIncorrectNoOfParametersReply(params);
		}
		
		return false;
	}
	
}
