/*
 * Maps a source file and line in a debug session to an address through the DSF server and replies
 * with the address text; a null address is reported as invalid parameters.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetSourceLineAddressMessage extends InMessage {
	public GetSourceLineAddressMessage() {
		leader = "GetSourceLineAddress";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {

		String[] parameters = params.split(",");

		if (parameters.length == 3) {
			String sessionId = parameters[0];
			String sourceFile = parameters[1];
			// Integer.parseInt throws NumberFormatException on a non-numeric line, and this method
			// does not catch it.
			int lineNumber = Integer.parseInt(parameters[2]);

			String address = inMessageSupport.getDsfServer().getSourceLineAddress(sessionId, sourceFile, lineNumber);

			if (address != null) {
				setReply(address);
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
