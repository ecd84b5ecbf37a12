package com.velrator.common.debug.ui;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Static access to this bundle's id, context and log. Each getter keeps its first non-null result
 * and returns null while the bundle cannot be resolved.
 */
public class CommonDebugPlugin {
	/**
	 * The plug-in identifier of the debug plug-in (value
	 * <code>"com.velrator.common.debug.ui"</code>).
	 */
	public static final String PLUGIN_ID = "com.velrator.common.debug.ui"; //$NON-NLS-1$

	private static ILog log = null;

	private static BundleContext bundleContext;

	private static Bundle bundle;

	private CommonDebugPlugin() {
		// cannot be instantiated
	}

	/**
	 * Returns the common plug-in bundle, if this operation
	 * is possible.
	 */
	public static Bundle getBundle() {
		// A null lookup is not cached, so later calls try again once the bundle is present.
		if (bundle == null) {
			bundle = Platform.getBundle(PLUGIN_ID);
		}
		return bundle;
	}

	/**
	 * Returns this plug-in's context.
	 */
	public static BundleContext getBundleContext() {
		if (bundleContext == null) {
			Bundle bundle = getBundle();
			if (bundle != null) {
				bundleContext = bundle.getBundleContext();
			}
		}
		return bundleContext;
	}

	/**
	 * Returns the log for the common plug-in, if this operation is possible.
	 */
	private static ILog getLog() {
		if (log == null) {
			Bundle bundle = getBundle();
			if (bundle != null) {
				log = Platform.getLog(bundle);
			}
		}
		return log;
	}

	/**
	 * Logs the given status to this plug-in's log
	 */
	public static void log(IStatus status) {
		ILog log = getLog();
		// With no log available the status is dropped without any output.
		if (log != null) {
			log.log(status);
		}
	}

	public static void log(String message) {
		log(new Status(IStatus.INFO, PLUGIN_ID, message));
	}
	
	public static void logError(String errorMessage) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, errorMessage));
	}
	
	public static void logError(String errorMessage, Exception exception) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, errorMessage, exception));
	}
}
