/*
 * Handles ExcludeFileAll: it takes a project name and a source path, passes them to the server's
 * excludeSourceFileAll, and replies OK only when the result is true.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class ExcludeFileAllMessage extends InMessage {
	
	public ExcludeFileAllMessage() {
		this.leader = "ExcludeFileAll";
	}
	
	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		
		String[] parameters = params.split(",");
		boolean status = false;
		if (parameters.length == 2) {
			String projectName = parameters[0];
			String sourceFolderToExclude   = parameters[1];
			
			Boolean excludeSFAll = inMessageSupport.getDsfServer().excludeSourceFileAll(projectName, sourceFolderToExclude);
			// Null and false from the server both give a failed reply and return false.
			if (excludeSFAll != null && excludeSFAll) {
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
