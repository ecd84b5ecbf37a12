/*
 * Handles GetAvailableToolchainVersions in two steps. A micro name alone gets the number of
 * toolchain versions. A name plus an index gets the version at that index, so a client can read
 * the count first and then each entry.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetAvailableToolchainVersionsMessage extends InMessage {
	
	public GetAvailableToolchainVersionsMessage() {
		this.leader = "GetAvailableToolchainVersions";
	}
	
	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		if (params != null) {
			String[] parameters = params.split(",");
			// Parameter text made only of commas splits into an empty array, which sets no reply
			// and returns false.
			if (parameters.length > 0) {
				String microName = parameters[0];
				String[] toolchainVersions = inMessageSupport.getDsfServer().getAvailableToolchainVersions(microName);
				
				if (toolchainVersions != null ) {
					if (parameters.length == 1) {
						setReply(Integer.toString(toolchainVersions.length));
						return true;
					} else if (parameters.length == 2) {
						// A non-numeric index throws NumberFormatException out of this method;
						// with versions {a,b,c}, "m,1" replies "b" and "m,3" is answered as
						// invalid.
						Integer index = new Integer(parameters[1]);
						if (index >= 0 && index < toolchainVersions.length) {
							setReply(toolchainVersions[index.intValue()]);
							return true;
						} else {
							setInvalidParametersReply(params);
						}
					} else {
						setIncorrectNoOfParametersReply(params);
					}
				} else {
					setFailedReply();
				}
			}
		} else {
			setFailedReply();
		}
		return false;
	}
}
