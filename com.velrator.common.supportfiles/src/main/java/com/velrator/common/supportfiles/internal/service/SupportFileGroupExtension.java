/*
 * Holds one group element read from an extension registry entry: a required id and name and an
 * optional variable alias. The manager keys groups by id and maps the alias to that id; a
 * CoreException from the constructor makes the manager log and skip the element.
 */
package com.velrator.common.supportfiles.internal.service;

import com.velrator.common.supportfiles.internal.utils.ExtensionPointUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jdt.annotation.Nullable;

public class SupportFileGroupExtension {

	private final String fId;
	private final String fName;
	private @Nullable String fAlias;

	public SupportFileGroupExtension(final IConfigurationElement element) throws CoreException {
		fId = ExtensionPointUtils.getRequiredAttribute(element, "id"); //$NON-NLS-1$
		fName = ExtensionPointUtils.getRequiredAttribute(element, "name"); //$NON-NLS-1$
		fAlias = ExtensionPointUtils.getOptionalAttribute(element, "variableAlias"); //$NON-NLS-1$
	}

	public String getId() {
		return fId;
	}

	public String getName() {
		return fName;
	}

	public @Nullable String getVariableAlias() {
		return fAlias;
	}

}
