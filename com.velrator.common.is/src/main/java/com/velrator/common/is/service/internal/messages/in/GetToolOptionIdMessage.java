/*
 * Looks up a tool option id from three comma-separated parameters, passed to the DSF server in the
 * order received, and replies with the id, or with the failed reply when it is null.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetToolOptionIdMessage extends InMessage {
	public GetToolOptionIdMessage() {
		leader = "GetToolOptionId";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		// A null params string gets the failed reply instead of being split.
		if (params != null) {
			String parameters[] = params.split(",");
			if (parameters.length == 3) {
				String toolId = inMessageSupport.getDsfServer().getToolOptionId(parameters[0], parameters[1],
						parameters[2]);
				if (toolId != null) {
					setReply(toolId);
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
