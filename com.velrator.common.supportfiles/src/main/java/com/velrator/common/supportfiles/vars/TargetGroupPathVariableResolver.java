/*
 * Turns a group id into a single path-list string. The service's locations for the group are
 * converted to OS paths and joined with the platform's path-list separator: a semicolon on Windows
 * and a colon elsewhere.
 */
package com.velrator.common.supportfiles.vars;

import com.velrator.common.supportfiles.internal.service.SupportFilesService;
import com.velrator.common.supportfiles.internal.utils.SupportFilePluginUtils;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.jdt.annotation.Nullable;

public class TargetGroupPathVariableResolver extends AbstractSupportFileVariableResolver {

	private final String pathSeperator;
	
	public TargetGroupPathVariableResolver() {
		this(Platform.getOS());
	}
	
	/**
	 * The os parameter lets callers choose the separator explicitly; any value other than "win32",
	 * including null, selects ":".
	 */
	public TargetGroupPathVariableResolver(final @Nullable String os) {
		if ("win32".equals(os)) {
			pathSeperator = ";";
		} else {
			pathSeperator = ":";
		}
	}
	
	@Override
	@Nullable
	public String resolveValue(@Nullable final IDynamicVariable variable, @Nullable final String argument) throws CoreException {
		// Only null is rejected here; an empty id is passed on to the service.
		if (argument == null) {
			throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID, "Missing group id")); //$NON-NLS-1$
		}
		final SupportFilesService service = getSupportFileService();
		if (service == null) {
			throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID, "Unable to get support file service")); //$NON-NLS-1$
		}
		@Nullable String pathValue = null;
		final Set<IPath> groupLocations = service.getGroupLocations(argument);
		// When the service returns no set, pathValue stays null, so the variable resolves to null
		// rather than failing.
		if (groupLocations != null) {
			final List<String> pathStrings = groupLocations.stream().map(IPath::toOSString).collect(Collectors.toList());
			// For example, on Linux the locations /a and /b give "/a:/b". Their order follows the
			// set's iteration order, and an empty set gives an empty string.
			pathValue = String.join(pathSeperator, pathStrings);
		}
		return pathValue;
	}

}
