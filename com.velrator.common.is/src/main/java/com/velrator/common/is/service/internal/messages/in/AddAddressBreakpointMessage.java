/*
 * Handles AddAddressBreakpoint. The comma-separated params hold either one hex address, which asks
 * for a plain breakpoint, or address,type,temporary, which replies with the new breakpoint's
 * index.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.IServer;
import com.velrator.common.is.service.internal.IInMessageSupport;

import java.math.BigInteger;

public class AddAddressBreakpointMessage extends InMessage{

	public AddAddressBreakpointMessage(){
		leader = "AddAddressBreakpoint";
	}
	
	@Override
	protected boolean processMessage(String params,IInMessageSupport inMessageSupport) {
		String[] parameters = params.split(",");
		if(parameters.length == 1)
		{
			// The address is read as hex without a prefix, so "8000" gives 32768. A null answer
			// from the server sets no reply here and returns false.
			BigInteger address = new BigInteger(parameters[0],16);

			Boolean b = inMessageSupport.getDsfServer().addAddressBreakpoint(address);
			if(b != null){
				if(b){
					setOKReply();
					return true;
				}else{
					setFailedReply();
				}
			}
		}
		else if (parameters.length == 3)
		{
			String stringAddress = parameters[0];

      
	        // Only a lower-case "0x" is stripped, so "0x1F" gives 31.
	        BigInteger address = new BigInteger(stringAddress.startsWith("0x") ? stringAddress.substring(2) : stringAddress, 16);//$NON-NLS-1$
            // Any type text other than hardware or software, in any case, stays REGULAR.
            IServer.BreakpointType breakpointType = IServer.BreakpointType.REGULAR;
            if ("hardware".equalsIgnoreCase(parameters[1])) {
                breakpointType = IServer.BreakpointType.HARDWARE;
            } else if ("software".equalsIgnoreCase(parameters[1])) {
            	breakpointType = IServer.BreakpointType.SOFTWARE;
            }
            // Only "true", in any case, gives true; any other text gives false.
            boolean temporary = Boolean.parseBoolean(parameters[2]);

            int breakIndex = inMessageSupport.getDsfServer().addAddressBreakpoint(address, breakpointType, temporary);
            // -1 means the server failed; any other index is sent back as the reply text.
            if(breakIndex != -1) {
                setReply(String.valueOf(breakIndex));
            	return true;
            }
            else {
            	setFailedReply();
            	return false;
            }
			
		}
		else 
		{
			setIncorrectNoOfParametersReply(params);
		}
		
		return false;
	}
}
