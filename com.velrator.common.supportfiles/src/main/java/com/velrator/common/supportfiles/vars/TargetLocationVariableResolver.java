/*
 * Resolves a dynamic variable to the file system location of one support file target, given its id
 * as the argument. It looks up the target's extension first and then that extension's location,
 * both through the support files service.
 */
package com.velrator.common.supportfiles.vars;

import com.velrator.common.supportfiles.internal.service.SupportFileTargetExtension;
import com.velrator.common.supportfiles.internal.service.SupportFilesService;
import com.velrator.common.supportfiles.internal.utils.SupportFilePluginUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.jdt.annotation.Nullable;

public class TargetLocationVariableResolver extends AbstractSupportFileVariableResolver {

	public TargetLocationVariableResolver() {
	}
	
	@Override
	@Nullable
	public String resolveValue(@Nullable final IDynamicVariable variable, @Nullable final String argument) throws CoreException {
		// Service availability is checked before the argument, so a missing service is reported
		// even when no id is given.
		final SupportFilesService service = getSupportFileService();
		if (service == null) {
			throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID, "Unable to get support file service")); //$NON-NLS-1$
		}
		if (argument == null) {
			throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID, "Missing location id")); //$NON-NLS-1$
		}
		// An unknown id and a target without a location are both reported with the same invalid
		// location id message.
		final SupportFileTargetExtension extension = service.getTargetExtension(argument);
		if (extension == null) {
			throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID, "Invalid location id: " + argument)); //$NON-NLS-1$
		}
		final IPath targetLoc = service.getTargetLocation(extension, false);
		if (targetLoc == null) {
			throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID, "Invalid location id: " + argument)); //$NON-NLS-1$
		}
		// toOSString renders the path with the running platform's separators.
		return targetLoc.toOSString();
	}

}
