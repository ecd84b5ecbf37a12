package com.velrator.common.supportfiles.internal.prefs;

/**
 * Preference constants
 */
public interface ISupportFilePreferenceConstants {

	/**
	 * The preference containing the support file base location. This can
	 * contain variables to be substituted.
	 */
	String ID_BASE_LOC = "supportBaseLoc"; //$NON-NLS-1$

	/**
	 * The default base location.
	 */
	String DEFAULT_BASE_LOC = "${support_area_loc}"; //$NON-NLS-1$

}
