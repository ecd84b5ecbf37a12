/*
 * Fetches a block of trace records for a session, from a start index for a number of records, with
 * settings parsed from the rest of the message, and replies with the records escaped, each in
 * double quotes, and joined with no separator.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GetTraceDataMessage extends InMessage {
	public GetTraceDataMessage() {
		leader = "GetTraceData";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {

		// Limit 4 keeps any further commas inside the last field, so "s,0,10,a,b" leaves "a,b" as
		// the settings text.
		String[] parameters = params.split(",", 4);

		if (parameters.length == 4) {
			String sessionId = parameters[0];
			try {
				long startIndex = Long.parseLong(parameters[1]);
				long numberOfRecords = Long.parseLong(parameters[2]);
				// The settings text is turned into a map by extractMapValue before the query.
				Map<String, String> settings = extractMapValue(parameters[3]);

				List<String> result = inMessageSupport.getDsfServer().getFeatureProviderManager()
						.getTraceData(sessionId, startIndex, numberOfRecords, settings);

				if (result != null) {
					setReply(result.stream().map(value -> String.format("\"%s\"", escape(value)))
							.collect(Collectors.joining()));
					return true;
				} else {
					setFailedReply();
				}
			} catch (NumberFormatException e) {
				// A start or count that is not a valid long ends here with the failed reply
				// instead of leaving the method as an exception.
				setFailedReply();
			}
		} else {
			setIncorrectNoOfParametersReply(params);
		}
		return false;
	}
}
