/*
 * Handles ExcludeFile: it takes a project, a configuration name and a source file, asks the server
 * to exclude that file within that configuration, and replies OK only when the result is true.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class ExcludeFileMessage extends InMessage {
	
	public ExcludeFileMessage() {
		this.leader = "ExcludeFile";
	}
	
	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		
		String[] parameters = params.split(",");
		boolean status = false;
		// A path containing a comma yields more than three fields and is rejected as a wrong
		// parameter count.
		if (parameters.length == 3) {
			String projectName = parameters[0];
			String configName  = parameters[1];
			String sourceFileToExclude    = parameters[2];
			
			Boolean excludeSF = inMessageSupport.getDsfServer().excludeSourceFile(projectName, configName, sourceFileToExclude);
			if (excludeSF != null && excludeSF) {
				setOKReply();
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
