/*
 * Base class for dynamic variable resolvers that need the support files service. The service is
 * looked up once, in the constructor, through the bundle context of the concrete resolver class.
 * If no context or registration exists at that moment, getSupportFileService returns null for the
 * whole life of that instance, so subclasses must check for null.
 */
package com.velrator.common.supportfiles.vars;

import com.velrator.common.supportfiles.internal.service.SupportFilesService;

import org.eclipse.core.variables.IDynamicVariableResolver;
import org.eclipse.jdt.annotation.Nullable;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

abstract class AbstractSupportFileVariableResolver implements IDynamicVariableResolver {
	
	private final @Nullable SupportFilesService fService;
	
	public AbstractSupportFileVariableResolver() {
		final BundleContext ctx = FrameworkUtil.getBundle(getClass()).getBundleContext();
		ServiceReference<SupportFilesService> srvRef = null;
		if (ctx != null) {
			srvRef = ctx.getServiceReference(SupportFilesService.class);
			if (srvRef != null) {
				fService = ctx.getService(srvRef);
			} else {
				fService = null;
			}
		} else {
			fService = null;
		}
	}
	
	protected @Nullable SupportFilesService getSupportFileService() {
		return fService;
	}
	
}
