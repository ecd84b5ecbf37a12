/*
 * Resolves a symbol to its address by asking the server to evaluate the expression &(symbol) in
 * the given session, then replies with the value in hexadecimal.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

import java.math.BigInteger;

public class SymbolToAddressMessage extends InMessage{

		
	public SymbolToAddressMessage() {
		leader = "SymbolToAddress";
	}

	@Override
	protected boolean processMessage(String message,IInMessageSupport inMessageSupport) {
		
		String [] parameters = message.split(",");
		if(parameters.length == 2){
			String sessionID = parameters[0];
			String symbol = parameters[1];
			String addressOfSymbol = "&(" + symbol + ")";
			
			BigInteger value = inMessageSupport.getDsfServer().getExpressionUI(sessionID, addressOfSymbol);

			if(null != value){
				// The hex reply has no prefix or padding, so an address of 4096 is sent as '1000'.
				setReply(value.toString(16));
				return true;
			}
			setInvalidParametersReply(message);
		}else{
			setIncorrectNoOfParametersReply(message);
		}
		return false;
	}
}
