/*
 * Serves the toolchain list one item per request: empty parameters reply with the number of
 * toolchains, and a single index replies with the toolchain at that position.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetToolchainsMessage extends InMessage {
	public GetToolchainsMessage() {
		leader = "GetToolchains";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {

		// The list is fetched before the parameters are checked, so a null list gives the failed
		// reply whatever was sent.
		String[] names = inMessageSupport.getDsfServer().getToolChains();
		if (names != null) {
			if (params.length() == 0) {
				setReply(Integer.toString(names.length));
				return true;
			} else {
				String parameters[] = params.split(",");
				if (parameters.length == 1) {
					// A non-numeric index makes the Integer constructor throw
					// NumberFormatException, which is not caught here.
					Integer index = new Integer(parameters[0]);
					// Valid indices run from 0 to count minus one; with two toolchains, "2" gets
					// the invalid-parameters reply.
					if (index >= 0 && index < names.length) {
						setReply(names[index]);
						return true;
					} else {
						// parameter error
						setInvalidParametersReply(params);
					}
				} else {
					setIncorrectNoOfParametersReply(params);
				}
			}
		} else {
			setFailedReply();
		}
		return false;
	}
}
