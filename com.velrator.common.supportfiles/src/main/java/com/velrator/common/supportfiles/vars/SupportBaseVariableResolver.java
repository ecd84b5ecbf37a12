/*
 * Resolves a dynamic variable to a base directory. With no argument it returns the base location
 * stored in the plugin's instance preferences. With an argument it asks the support files service
 * for the base location of that id and returns it as an OS path.
 */
package com.velrator.common.supportfiles.vars;

import com.velrator.common.supportfiles.internal.prefs.ISupportFilePreferenceConstants;
import com.velrator.common.supportfiles.internal.service.SupportFilesService;
import com.velrator.common.supportfiles.internal.utils.SupportFilePluginUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.jdt.annotation.Nullable;
import org.osgi.service.prefs.Preferences;

public class SupportBaseVariableResolver extends AbstractSupportFileVariableResolver {
	
	public SupportBaseVariableResolver() {
	}

	@Nullable
	@Override
	public String resolveValue(@Nullable final IDynamicVariable variable, @Nullable final String argument) throws CoreException {
		// The preference branch runs before the service check, so the plain variable still
		// resolves when the service is unavailable; null and empty arguments are treated alike.
		if (argument == null || argument.isEmpty()) {
			// Instance scope holds the value per workspace, and the declared default is returned
			// when no value is stored.
			final Preferences prefs = InstanceScope.INSTANCE.getNode(SupportFilePluginUtils.PLUGIN_ID);
			return prefs.get(ISupportFilePreferenceConstants.ID_BASE_LOC,
					ISupportFilePreferenceConstants.DEFAULT_BASE_LOC);
		}
		final SupportFilesService service = getSupportFileService();
		if (service == null) {
			throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID, "Unable to get support file service")); //$NON-NLS-1$
		}
		// An id for which the service returns no location is reported as an invalid location id.
		final IPath baseLoc = service.getBaseLocation(argument, false);
		if (baseLoc == null) {
			throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID, "Invalid location id: " + argument)); //$NON-NLS-1$
		}
		return baseLoc.toOSString();
	}

}
