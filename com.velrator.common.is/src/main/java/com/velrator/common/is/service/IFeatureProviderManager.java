/*
 * Query and control API for trace and timer providers, with every call keyed by a provider name.
 * Selection, support checks, settings and counts return boxed values, so callers must allow for
 * null before unboxing.
 */
package com.velrator.common.is.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IFeatureProviderManager {

	// Trace provider functions
	Map<String, String> getTraceProviders();
	Boolean selectTraceProvider(String providerName);

	// Trace functions
	Boolean isTraceSupported(String providerName);
	Map<String, String> getTraceSettings(String providerName, Set<String> names);
	Boolean setTraceSettings(String providerName, Map<String, String> values);
	Map.Entry<Long, Long> getTraceRecordRange(String providerName);
	/**
	 * The two getTraceData overloads differ only in how records are formatted: a simpleFormat flag
	 * here, a display-option map below. Start index and record count are both long.
	 */
	List<String> getTraceData(String providerName, long startIndex, long numberOfRecords, boolean simpleFormat);

	Long getTraceRecordCount(String providerName);
	List<String> getTraceData(String providerName, long startIndex, long numberOfRecords,
			Map<String, String> displayOptions);

	// Timer functions
	Map<String, String> getTimerProviders();
	Boolean selectTimerProvider(String providerName);
	Boolean isTimerSupported(String providerName);
	List<String> getTimers(String providerName);
	List<String> getTimeMeasurementResult(String providerName, String timerName);
}
