/*
 * Handles AddLineBreakpoint, which takes a source file and a decimal line number. It replies OK or
 * failed from the server's answer, but a null answer sets no reply and returns false.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

import java.math.BigInteger;

public class AddLineBreakpointMessage extends InMessage{

	public AddLineBreakpointMessage(){
		leader = "AddLineBreakpoint";
	}
	
	@Override
	protected boolean processMessage(String params,IInMessageSupport inMessageSupport) {
		String[] parameters = params.split(",");
		if(parameters.length == 2)
		{
			String sourceFile = parameters[0];
			// The line is parsed in base 10, so "42" gives 42, and text that is not a number
			// throws NumberFormatException.
			BigInteger sourceLine = new BigInteger(parameters[1],10);

			Boolean b = inMessageSupport.getDsfServer().addLineBreakpoint(sourceFile,sourceLine);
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
