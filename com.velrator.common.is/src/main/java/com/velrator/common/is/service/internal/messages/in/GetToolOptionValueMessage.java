/*
 * Looks up a tool option value from four comma-separated parameters, passed to the DSF server in
 * the order received, and replies with the value, or with the failed reply when it is null.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetToolOptionValueMessage extends InMessage {
	public GetToolOptionValueMessage() {
		leader = "GetToolOptionValue";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {

		// A null params string gets the failed reply; otherwise exactly four fields are needed,
		// and a value containing a comma breaks that count.
		if (params != null) {
			String parameters[] = params.split(",");
			if (parameters.length == 4) {
				String optValue = inMessageSupport.getDsfServer().getToolOptionValue(parameters[0], parameters[1],
						parameters[2], parameters[3]);
				if (optValue != null) {
					setReply(optValue);
					return true;
				} else {
					setFailedReply();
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
