/*
 * Holds one base location contribution read from an extension element. It has an id, a display
 * name and a path, all required, plus an optional variable alias. A missing required attribute
 * makes the constructor throw a CoreException.
 */
package com.velrator.common.supportfiles.internal.service;

import com.velrator.common.supportfiles.internal.utils.ExtensionPointUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.annotation.Nullable;

public class SupportFileBaseLocationExtension {

	private final String fId;
	private final String fFriendlyName;
	private final IPath fPath;
	private final @Nullable String fVariableAlias;

	public SupportFileBaseLocationExtension(IConfigurationElement element) throws CoreException {
		fId = ExtensionPointUtils.getRequiredAttribute(element, "id"); //$NON-NLS-1$
		fFriendlyName = ExtensionPointUtils.getRequiredAttribute(element, "friendlyName"); //$NON-NLS-1$
		fPath = ExtensionPointUtils.getRequiredPathAttribute(element, "path"); //$NON-NLS-1$
		// May be null, so callers must check getVariableAlias before use.
		fVariableAlias = ExtensionPointUtils.getOptionalAttribute(element, "variableAlias"); //$NON-NLS-1$
	}

	public String getId() {
		return fId;
	}

	public @Nullable String getVariableAlias() {
		return fVariableAlias;
	}

	public String getFriendlyName() {
		return fFriendlyName;
	}

	public IPath getPath() {
		return fPath;
	}
}
