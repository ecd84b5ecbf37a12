/*
 * Handles ExecuteDebugCommand: it splits off a session id and runs the rest as a debugger command.
 * Normally the result is a plain OK or failed reply. When the text ends in ",python", the command
 * goes through the result-returning call instead, and its output is escaped into the reply.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class ExecuteDebugCommandMessage extends InMessage {
	
	public ExecuteDebugCommandMessage() {
		this.leader = "ExecuteDebugCommand";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		// The limit of 2 keeps commas inside the command, so "s1,print a,b" gives session "s1" and
		// command "print a,b".
		String[] parameters = params.split(",", 2);
		boolean status = false;
		
		if ((parameters.length == 2) && ( ! parameters[1].endsWith(",python") )) {
			String sessionId = parameters[0];
			String gdbCommandString = parameters[1];
			
			Boolean executeDebugCommand = inMessageSupport.getDsfServer().executeDebugCommand(sessionId, gdbCommandString);
			if (executeDebugCommand != null) {
				if (executeDebugCommand) {
					setOKReply();
					status= true;
				} else {
					setFailedReply();
				}
			} else {
				// A null result echoes the parameters in the failed reply, while false gives a
				// plain failure.
				setFailedReplyWithParameters(params);
			}
		} else if ((parameters.length == 2) && ( parameters[1].endsWith(",python") )) {
			String sessionId = parameters[0];
			int length = parameters[1].length();
			// For "s1,info frame,python" the suffix is cut off, leaving the command "info frame".
			String gdbCommandString = parameters[1].substring(0, length - ",python".length());
			
			String executeCommandResult = inMessageSupport.getDsfServer().executeDebugCommandWithResult(sessionId, gdbCommandString);
			if (null != executeCommandResult) {
				setReply(escape(executeCommandResult));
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
