/*
 * Lists the timers for a debug session, replying with each name escaped and wrapped in double
 * quotes with nothing between entries, or with the failed reply when the list is null.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

import java.util.List;
import java.util.stream.Collectors;

public class GetTimersMessage extends InMessage {
	public GetTimersMessage() {
		leader = "GetTimers";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {

		String[] parameters = params.split(",");

		if (parameters.length == 1) {
			String sessionId = parameters[0];

			List<String> timers = inMessageSupport.getDsfServer().getFeatureProviderManager().getTimers(sessionId);

			if (timers != null) {
				// Timers a and b reply "a""b"; an empty list replies with an empty string.
				setReply(timers.stream().map(timer -> String.format("\"%s\"", escape(timer)))
						.collect(Collectors.joining()));
				return true;
			} else {
				setFailedReply();
			}
		} else {
			setIncorrectNoOfParametersReply(params);
		}
		return false;
	}
}
