/*
 * Asks the feature provider manager for the number of trace records in a session and replies with
 * it in decimal, or with the failed reply when the count is null.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetTraceRecordCountMessage extends InMessage {
	public GetTraceRecordCountMessage() {
		leader = "GetTraceRecordCount";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {

		String[] parameters = params.split(",");

		// An empty params string still splits into one empty field, so it passes this check with
		// an empty session id.
		if (parameters.length == 1) {
			String sessionId = parameters[0];
			Long recordCount = inMessageSupport.getDsfServer().getFeatureProviderManager().getTraceRecordCount(sessionId);
			
			if ( recordCount != null ) {
				setReply(recordCount.toString());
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
