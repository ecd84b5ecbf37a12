/*
 * Stores the default support file base location in the plug-in's default preference scope, which
 * preference lookups fall back to when no other scope sets it; the value may hold variables.
 */
package com.velrator.common.supportfiles.internal.prefs;

import com.velrator.common.supportfiles.internal.utils.SupportFilePluginUtils;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.osgi.service.prefs.Preferences;

public class SupportFilesPreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		Preferences node = DefaultScope.INSTANCE.getNode(SupportFilePluginUtils.PLUGIN_ID);
		node.put(ISupportFilePreferenceConstants.ID_BASE_LOC, ISupportFilePreferenceConstants.DEFAULT_BASE_LOC);
	}

}
