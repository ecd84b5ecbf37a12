/*
 * Handles AddFunctionBreakpoint, which takes one function name. It replies OK or failed from the
 * server's answer, but a null answer sets no reply and returns false. Empty params still split
 * into one empty name, so it is passed on.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class AddFunctionBreakpointMessage extends InMessage{

	public AddFunctionBreakpointMessage(){
		leader = "AddFunctionBreakpoint";
	}
	
	@Override
	protected boolean processMessage(String params,IInMessageSupport inMessageSupport) {
		String[] parameters = params.split(",");
		if(parameters.length == 1)
		{
			String functionName = parameters[0];

			Boolean b = inMessageSupport.getDsfServer().addFunctionBreakpoint(functionName);
			if(b != null){
				if(b){
					setOKReply();
					return true;
				}else{
					setFailedReply();
				}
			}
		}
		else 
		{
			setIncorrectNoOfParametersReply(params);
		}
		
		return false;
	}	
}
