package com.velrator.common.supportfiles.internal.prefs;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.osgi.service.prefs.Preferences;

public class SupportFilesPreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		Preferences node = DefaultScope.INSTANCE.getNode("com.velrator.common.supportfiles"); //$NON-NLS-1$
		node.put(ISupportFilePreferenceConstants.ID_BASE_LOC, ISupportFilePreferenceConstants.DEFAULT_BASE_LOC);
	}

}
