/*
 * Handles a memory write that takes a session ID, an address, a length and data, passes them to
 * writeMemory, and replies OK or invalid parameters.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

import java.math.BigInteger;

public class WriteMemoryMessage extends InMessage{

	public WriteMemoryMessage() {
		leader = "WriteMemory";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport iisp) {
		String[] parameters = params.split(",");
		if(parameters.length == 4){
			String sessionID = parameters[0];
			// Address and length are hex with an optional 0x prefix, so '0x1000' and '1000' both
			// give 4096.
			BigInteger address = new BigInteger(parameters[1].startsWith("0x")?
					parameters[1].substring(2):parameters[1], 16);
			int length = Integer.parseInt(parameters[2].startsWith("0x")?
					parameters[2].substring(2) : parameters[2], 16);
			byte[] data = convert(parameters[3]);
			Boolean b = iisp.getDsfServer().writeMemory(sessionID, address, length, data);
			// A null or false result from the server gives the invalid-parameters reply.
			if(null != b && b){
				setOKReply();
				return true;
			}
			setInvalidParametersReply(params);
		} else {
			setIncorrectNoOfParametersReply(params);
		}
		return false;
	}
}
