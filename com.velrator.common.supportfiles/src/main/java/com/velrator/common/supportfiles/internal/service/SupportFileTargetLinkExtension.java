/*
 * Holds one target-link element whose linkTo and targetId are both required; a CoreException from
 * either leaves the link unbuilt, and the manager groups targetIds under their linkTo value.
 */
package com.velrator.common.supportfiles.internal.service;

import com.velrator.common.supportfiles.internal.utils.ExtensionPointUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class SupportFileTargetLinkExtension {

	private final String fLinkTo;
	private final String fTargetId;

	public SupportFileTargetLinkExtension(final IConfigurationElement element) throws CoreException {
		fLinkTo = ExtensionPointUtils.getRequiredAttribute(element, "linkTo"); //$NON-NLS-1$
		fTargetId = ExtensionPointUtils.getRequiredAttribute(element, "targetId"); //$NON-NLS-1$
	}

	public String getLinkTo() {
		return fLinkTo;
	}

	public String getTargetId() {
		return fTargetId;
	}

}
