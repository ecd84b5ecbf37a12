/*
 * Handles Clean, which takes a project and configuration name. It replies OK or failed from the
 * server's answer, and a null answer gives the invalid-parameters reply because the names were not
 * accepted.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class CleanMessage extends InMessage{

	public CleanMessage(){
		leader = "Clean";
	}
	
	@Override
	protected boolean processMessage(String params,IInMessageSupport inMessageSupport) {
		String[] parameters = params.split(",");
		if(parameters.length == 2)
		{
			String projectName = parameters[0];
			String configurationName = parameters[1];

			// A null answer is kept apart from false so the reply can tell wrong names from a
			// clean that failed.
			Boolean b = inMessageSupport.getDsfServer().clean(projectName,configurationName);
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
