/*
 * Handles BuildFile, which takes a project, a file and two flags that are true only for the text
 * "true" in any case. Only a TRUE answer from the server counts as success.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class BuildFileMessage extends InMessage{

	public BuildFileMessage(){
		leader = "BuildFile";
	}
	
	@Override
	protected boolean processMessage(String params,IInMessageSupport inMessageSupport) {
		String[] parameters = params.split(",");
		if(parameters.length == 4)
		{
			String projectName = parameters[0];
			String fileName = parameters[1];
			boolean rebuild = Boolean.parseBoolean(parameters[2]);
			boolean waitbuild = Boolean.parseBoolean(parameters[3]);

			Boolean result =  inMessageSupport.getDsfServer().buildFile(projectName, fileName, rebuild, waitbuild);
			// Compared this way, a null answer falls through to the failed reply like false does,
			// with no unboxing.
			if(Boolean.TRUE.equals(result)){
				setOKReply();
				return true;
				
			}
			setFailedReply();
		}
		else 
		{
			setIncorrectNoOfParametersReply(params);
		}
		
		return false;
	}
	
}
