/*
 * Handles a StepOver request: it parses a session ID and a step type (0 for instruction, otherwise
 * source line) and passes them to stepOver, replying OK only on a true result.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.IServer;
import com.velrator.common.is.service.internal.IInMessageSupport;

public class StepOverMessage extends InMessage{

	public StepOverMessage(){
		leader = "StepOver";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport){
		String [] parameters = params.split(",");

		if(parameters.length == 2){
			String sessionID = parameters[0];
			// A non-numeric step type makes the Integer constructor throw NumberFormatException,
			// which propagates out of this method.
			Integer stepType = new Integer(parameters[1]);

			boolean assemblyStep = stepType == 0;

			IServer.SteppingMode steppingMode = assemblyStep?
					IServer.SteppingMode.INSTRUCTION:IServer.SteppingMode.SOURCE_LINE;

			Boolean b = inMessageSupport.getDsfServer().stepOver(sessionID, steppingMode);
			if(null != b && b){
				setOKReply();
				return true;
			}
			setFailedReply();
		}else{
			setIncorrectNoOfParametersReply(params);
		}
		return false;
	}
}
