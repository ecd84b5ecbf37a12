/*
 * Asks the DSF server for a toolchain version from two comma-separated parameters and replies with
 * it; a null result is treated as bad parameters, and a null params string gets the failed reply.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetToolchainVersionMessage extends InMessage {

	public GetToolchainVersionMessage() {
		leader = "GetToolchainVersion";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		// Null params is answered with the failed reply rather than a parameter-count reply.
		if (params != null) {
			String parameters[] = params.split(",");
			if (parameters.length == 2) {
				String toolchain = inMessageSupport.getDsfServer().getToolchainVersion(parameters[0], parameters[1]);
				if (toolchain != null) {
					setReply(toolchain);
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
		return false;
	}

}
