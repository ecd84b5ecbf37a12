/*
 * Handles AddIncludePath, which takes a project, configuration and include path. It replies OK
 * only when the server returns true, and both null and false give a failed reply.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class AddIncludePathMessage extends InMessage{

	public AddIncludePathMessage(){
		leader = "AddIncludePath";
	}
	
	@Override
	protected boolean processMessage(String params,IInMessageSupport inMessageSupport) {
		// A trailing empty field is dropped by split, so "proj,Debug," yields two parts and gets
		// the wrong-count reply.
		String[] parameters = params.split(",");
		if(parameters.length == 3)
		{
			String projectName = parameters[0];
			String configurationName = parameters[1];
			String includePath = parameters[2];

			Boolean b = inMessageSupport.getDsfServer().addIncludePath(projectName,configurationName,includePath);
			if(b != null && b){
				setOKReply();
				return true;
			}else{
				setFailedReply();
			}
		}
		else 
		{
			setIncorrectNoOfParametersReply(params);
		}
		
		return false;
	}
		
}
