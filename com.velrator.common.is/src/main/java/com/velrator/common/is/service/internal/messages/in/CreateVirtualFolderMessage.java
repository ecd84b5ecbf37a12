/*
 * Handles CreateVirtualFolder: it takes a project name and a virtual folder path and replies OK
 * only when the server reports that the folder was created.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class CreateVirtualFolderMessage extends InMessage {
	
	public CreateVirtualFolderMessage() {
		this.leader = "CreateVirtualFolder";
	}
	
	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		String[] parameters = params.split(",");
		boolean status = false;
		if (parameters.length == 2) {
			String projectName = parameters[0];
			String virtualFolderPath	=	parameters[1];
			
			Boolean isVFCreated = inMessageSupport.getDsfServer().createVirtualFolder(projectName, virtualFolderPath);
			// Both null and false from the server give a failed reply, whereas
			// CreateNewBuildConfiguration answers null as invalid parameters.
			if (isVFCreated != null && isVFCreated) {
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
