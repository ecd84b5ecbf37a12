/*
 * Replies with the result of a time measurement for a session and a timer. The timer name
 * "XTime_wrapper" is special: it selects the debug status timer provider and, if that provider
 * supports the session, reads the "Debug Status Timer" result in its place. Any other name is
 * queried as given. Results go back as escaped values, each in double quotes, joined with no
 * separator.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.IFeatureProviderManager;
import com.velrator.common.is.service.internal.IInMessageSupport;

import java.util.List;
import java.util.stream.Collectors;

public class GetTimeMeasurementResultMessage extends InMessage {
	public GetTimeMeasurementResultMessage() {
		leader = "GetTimeMeasurementResult";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {

		String[] parameters = params.split(",");

		// Both branches need exactly two fields; the wrapper id only changes which timer is read.
		if (parameters.length == 2 && !XTIME_WRAPPER_ID.equals(parameters[1])) {
			String sessionId = parameters[0];
			String timerName = parameters[1];

			return getTimeMeasurementResult(inMessageSupport.getDsfServer().getFeatureProviderManager(), sessionId,
					timerName);
		} else if (parameters.length == 2 && XTIME_WRAPPER_ID.equals(parameters[1])) {
			String sessionId = parameters[0];
			IFeatureProviderManager featureProviderManager = inMessageSupport.getDsfServer().getFeatureProviderManager();
			// The provider is selected first, ahead of the support check and the query that
			// follow.
			featureProviderManager.selectTimerProvider(VELRATOR_DEBUG_STATUS_TIMER_ID);
			if (featureProviderManager.isTimerSupported(sessionId)) {
				return getTimeMeasurementResult(featureProviderManager, sessionId, VELRATOR_DEBUG_STATUS_TIMER_NAME);
			} else {
				// A session without timer support gets an empty reply, yet the method still
				// returns false.
				setReply("");
			}
		} else {
			setIncorrectNoOfParametersReply(params);
		}
		return false;
	}

	/**
	 * Shared by both branches: a null list gets the failed reply; otherwise results 1 and 2 reply
	 * "1""2", and the return value tells whether a result was found.
	 */
	private boolean getTimeMeasurementResult(IFeatureProviderManager featureProviderManager, String sessionId,
			String timerName) {
		List<String> result = featureProviderManager.getTimeMeasurementResult(sessionId, timerName);

		if (result != null) {
			setReply(result.stream().map(value -> String.format("\"%s\"", escape(value)))
					.collect(Collectors.joining()));
			return true;
		} else {
			setFailedReply();
		}
		return false;
	}

	/**
	 * Timer name read in place of "XTime_wrapper".
	 */
	static final String VELRATOR_DEBUG_STATUS_TIMER_NAME = "Debug Status Timer";
	/**
	 * Id of the provider selected before that read.
	 */
	static final String VELRATOR_DEBUG_STATUS_TIMER_ID = "com.velrator.cdt.is.dsf.scripting.debugStatusTimer";
	/**
	 * Timer name in the request that triggers the switch to the debug status timer.
	 */
	static final String XTIME_WRAPPER_ID = "XTime_wrapper";
}
