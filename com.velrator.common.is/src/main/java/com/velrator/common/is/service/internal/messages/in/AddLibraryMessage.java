/*
 * Handles AddLibrary, which takes a project, configuration and library file. It replies OK only
 * when the server returns true, and both null and false give a failed reply.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class AddLibraryMessage extends InMessage{

	public AddLibraryMessage(){
		leader = "AddLibrary";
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
			String libraryFile = parameters[2];

			Boolean b = inMessageSupport.getDsfServer().addLibraryFile(projectName,configurationName,libraryFile);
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
