/*
 * Handles the GetSourceFilesPath request, the leader this class registers: it asks the server for
 * all files of one project and replies with them joined by commas.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetAllFilesMessage extends InMessage {
	
	public GetAllFilesMessage() {
		this.leader = "GetSourceFilesPath";
	}
	
	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {

		String[] parameters = params.split(",");
		
		if (parameters.length == 1) {
			String projectName= parameters[0];
			
			String[] list = inMessageSupport.getDsfServer().getAllFiles(projectName);
			// A null list is reported as invalid parameters rather than as a plain failure.
			if (list != null) {
				setReply(String.join(",", list));
				return true;
			} else {
				setInvalidParametersReply(params);
			}
		} else {
			setIncorrectNoOfParametersReply(params);
		}
		
		return false;
	}
}
