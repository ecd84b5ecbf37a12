package com.velrator.common.is;

import com.velrator.common.is.service.IServer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plug-in life cycle
 */
public class ISPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.velrator.common.is"; //$NON-NLS-1$

	// The shared instance
	private static ISPlugin plugin;

	/**
	 * The constructor
	 */
	public ISPlugin() {
		// Do nothing
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		// The shared instance is published only after the superclass start completes, and it is
		// cleared before stop, so getDefault never hands out a stopped plugin.
		super.start(context);
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static ISPlugin getDefault() {
		return plugin;
	}

	/**
	 * Every "server" element of the integrationServer extension point is created, and the last one
	 * created is the one returned. A creation failure is logged and ends the scan, keeping any
	 * server created before it. Returns null when no element exists.
	 */
	public static IServer getServer() {
		IServer toReturn = null;
		try {
			IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(ISPlugin.PLUGIN_ID,
					"integrationServer"); //$NON-NLS-1$
			if (extensionPoint != null) {
				for (IExtension extension : extensionPoint.getExtensions()) {
					for (IConfigurationElement configElement : extension.getConfigurationElements()) {
						if (configElement.getName().equals("server")) { //$NON-NLS-1$
							toReturn = (IServer) configElement.createExecutableExtension("class"); //$NON-NLS-1$
						}
					}
				}
			}
		} catch (CoreException e) {
			ISPlugin.log("DSF Integration Service not available", e); //$NON-NLS-1$
		}

		return toReturn;
	}

	/**
	 * Both log methods go through getDefault, which is null before start and after stop, so they
	 * may only be called while the plugin is started.
	 */
	public static void log(String errormsg, Exception ex) {
		getDefault().getLog().log(new Status(IStatus.ERROR, ISPlugin.PLUGIN_ID, errormsg, ex));
	}

	public static void log(String errormsg) {
		getDefault().getLog().log(new Status(IStatus.ERROR, ISPlugin.PLUGIN_ID, errormsg));
	}

	/**
	 * Gets a service for the services class
	 *
	 * @param <T>         the service type
	 * @param serviceClass The class of the required service
	 * @return Returns the service required if available, null otherwise
	 */
	public static <T> T getService(Class<T> serviceClass) {
		// A missing bundle, bundle context or service reference each give null instead of a
		// service.
		Bundle bun = getDefault().getBundle();
		BundleContext ctx = bun != null ? bun.getBundleContext() : null;
		ServiceReference<T> srvRef = (ctx != null) ? ctx.getServiceReference(serviceClass) : null;
		return (srvRef != null && ctx != null) ? ctx.getService(srvRef) : null;
	}
}
