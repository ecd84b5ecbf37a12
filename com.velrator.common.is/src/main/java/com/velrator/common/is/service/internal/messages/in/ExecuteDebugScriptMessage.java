/*
 * Handles ExecuteDebugScript: it takes a session id and a script file path, asks the server to run
 * the script, and maps true, false and null to OK, failed and failed-with-parameters replies.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class ExecuteDebugScriptMessage extends InMessage {
	
	public ExecuteDebugScriptMessage() {
		this.leader = "ExecuteDebugScript";
	}
	
	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		
		boolean status = false;
		
		String[] parameters = params.split(",");
		// Unlike ExecuteDebugCommand, this split has no limit, so a script path containing a comma
		// is rejected as a wrong parameter count.
		if (parameters.length == 2) {
			String sessionId = parameters[0];
			String scriptFile = parameters[1];
			
			Boolean executeScriptFile = inMessageSupport.getDsfServer().executeDebugScript(sessionId, scriptFile);
			if (executeScriptFile != null) {
				if (executeScriptFile) {
					setOKReply();
					status= true;
				} else {
					setFailedReply();
				}
			} else {
				setFailedReplyWithParameters(params);
			}
		} else {
			setIncorrectNoOfParametersReply(params);
		}
		
		return status;
	}
}
