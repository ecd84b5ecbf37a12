/*
 * Handles CreateLinkedSourceFile, which takes a project, a folder and a file path, and links that
 * file into the folder through the server. It replies OK only when the server returns true, and
 * both null and false give a failed reply.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class CreateLinkedSourceFileMessage extends InMessage {

	public CreateLinkedSourceFileMessage(){
		leader = "CreateLinkedSourceFile";
	}
	
	@Override
	protected boolean processMessage(String params,IInMessageSupport inMessageSupport) {
		// Paths that themselves contain commas split into extra parts and get the wrong-count
		// reply.
		String[] parameters = params.split(",");
		if(parameters.length == 3)
		{
			String projectName = parameters[0];
			String folderName = parameters[1];
			String filePath = parameters[2];

			Boolean b = inMessageSupport.getDsfServer().createLinkedSourceFile(projectName,folderName,filePath);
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
