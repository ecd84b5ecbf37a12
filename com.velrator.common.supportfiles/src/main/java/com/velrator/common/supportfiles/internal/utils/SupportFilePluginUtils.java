/*
 * Finds the OSGi bundle that loaded this class and uses it to reach the bundle context, the
 * platform log and registered services. Every helper tolerates a missing bundle, which occurs when
 * the class is loaded outside an OSGi framework, by returning null or skipping the log.
 */
package com.velrator.common.supportfiles.internal.utils;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.annotation.Nullable;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

public class SupportFilePluginUtils {
	
	public static final String PLUGIN_ID = "com.velrator.common.supportfiles";
	
	@Nullable
	public static Bundle getBundle() {
		return FrameworkUtil.getBundle(SupportFilePluginUtils.class);
	}
	
	@Nullable
	public static BundleContext getBundleContext() {
		final Bundle bun = getBundle();
		return bun != null ? bun.getBundleContext() : null;
	}
	
	/**
	 * Logs at ERROR level through the bundle's platform log; without a bundle it prints the stack
	 * trace to standard error instead.
	 */
	public static void logException(final String message, final Exception ex) {
		final Bundle bun = getBundle();
		final ILog log = bun != null ? Platform.getLog(bun) : null;
		if (log != null) {
			log.log(new Status(IStatus.ERROR, PLUGIN_ID, message, ex));
		} else {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Unlike logException, this writes nothing when no bundle log is available.
	 */
	public static void logError(final String message) {
		final Bundle bun = getBundle();
		final ILog log = bun != null ? Platform.getLog(bun) : null;
		if (log != null) {
			log.log(new Status(IStatus.ERROR, PLUGIN_ID, message));
		}
	}

	/**
	 * Returns the highest-ranked service registered under serviceClass, or null when the bundle,
	 * its context or a registration is missing.
	 */
	@Nullable
	public static<T> T getService(final Class<T> serviceClass) {
		final Bundle bun = getBundle();
		final BundleContext ctx = bun != null ? bun.getBundleContext() : null;
		final ServiceReference<T> srvRef = ctx != null ? ctx.getServiceReference(serviceClass) : null;
		return srvRef != null && ctx != null ? ctx.getService(srvRef) : null;
	}

}
