/*
 * Reads one support-file target element into values set once in the constructor: identity, base
 * location and sub-location, OSGi filter, alias, group and three flags. The manager uses the
 * filter to accept or reject the target, the alias and group id for its lookup maps, and the
 * supportsPlugin flag to allow a plugin entry. A CoreException from any attribute read leaves the
 * object unbuilt, and the manager logs and skips the element.
 */
package com.velrator.common.supportfiles.internal.service;

import com.velrator.common.supportfiles.internal.utils.ExtensionPointUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.annotation.Nullable;
import org.osgi.framework.Filter;

public class SupportFileTargetExtension {

	private final String fId;
	private final String fName;
	private final boolean fOnStartup;
	private final String fBaseLocId;
	private final IPath fSubLocation;
	private @Nullable Filter fFilter;
	private @Nullable String fAlias;
	private final boolean fDeleteBeforeExtract;
	private final boolean fSupportsPlugin;
	private final @Nullable String fGroupId;

	public SupportFileTargetExtension(final IConfigurationElement element) throws CoreException {
		fId = ExtensionPointUtils.getRequiredAttribute(element, "id"); //$NON-NLS-1$
		fName = ExtensionPointUtils.getRequiredAttribute(element, "name"); //$NON-NLS-1$
		// Boolean flags default to false when the attribute is absent.
		fOnStartup = ExtensionPointUtils.getDefaultAttribute(element, "onStartup", false); //$NON-NLS-1$
		fSupportsPlugin = ExtensionPointUtils.getDefaultAttribute(element, "supportsPlugin", false); //$NON-NLS-1$
		// A target that supports plugins never reads baseLocation, so the attribute may be omitted
		// for it.
		if (fSupportsPlugin) {
			fBaseLocId = ""; //$NON-NLS-1$
		} else {
			fBaseLocId = ExtensionPointUtils.getRequiredAttribute(element, "baseLocation"); //$NON-NLS-1$
		}
		fSubLocation = ExtensionPointUtils.getOptionalPathAttribute(element, "subLocation"); //$NON-NLS-1$
		// A null filter makes the manager accept the target on every platform.
		fFilter = ExtensionPointUtils.getOptionalFilterAttribute(element, "filter"); //$NON-NLS-1$
		fAlias = ExtensionPointUtils.getOptionalAttribute(element, "variableAlias"); //$NON-NLS-1$
		fDeleteBeforeExtract = ExtensionPointUtils.getDefaultAttribute(element, "deleteBeforeExtract", false); //$NON-NLS-1$
		// Must name a group id, not its alias: addTarget looks it up in the group-to-members map,
		// which is keyed by group id.
		fGroupId = ExtensionPointUtils.getOptionalAttribute(element, "groupId"); //$NON-NLS-1$
	}

	public String getId() {
		return fId;
	}

	public String getName() {
		return fName;
	}

	public boolean onStartup() {
		return fOnStartup;
	}

	public String getBaseLocationId() {
		return fBaseLocId;
	}

	public IPath getSubLocation() {
		return fSubLocation;
	}

	public @Nullable Filter getFilter() {
		return fFilter;
	}

	public @Nullable String getVariableAlias() {
		return fAlias;
	}

	public boolean getDeleteBeforeExtract() {
		return fDeleteBeforeExtract;
	}

	public boolean getSupportsPlugin() {
		return fSupportsPlugin;
	}

	public @Nullable String getGroupId() {
		return fGroupId;
	}

}
