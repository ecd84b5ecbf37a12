/*
 * Describes a dynamic archive contribution. Only target, name and priority are read up front. The
 * element is kept so that the extractor class named by its class attribute is created on first use
 * rather than at registry load.
 */
package com.velrator.common.supportfiles.internal.service;

import com.velrator.common.supportfiles.IDynamicSupportFileArchive;
import com.velrator.common.supportfiles.internal.utils.ExtensionPointUtils;
import com.velrator.common.supportfiles.internal.utils.SupportFilePluginUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.annotation.Nullable;

public class SupportFileDynamicArchiveExtension implements ISupportFileArchiveExtension {

	private static final int DEFAULT_PRIORITY = 100;

	private String fName;
	private String fTargetId;
	private int fPriority;
	private IConfigurationElement fElement;
	private @Nullable IDynamicSupportFileArchive fExtractor;

	public SupportFileDynamicArchiveExtension(IConfigurationElement element) throws CoreException {
		fTargetId = ExtensionPointUtils.getRequiredAttribute(element, "target"); //$NON-NLS-1$
		fName = ExtensionPointUtils.getRequiredAttribute(element, "name"); //$NON-NLS-1$
		fPriority = ExtensionPointUtils.getDefaultAttribute(element, "priority", DEFAULT_PRIORITY); //$NON-NLS-1$
		fElement = element;
	}

	@Override
	public String getTargetId() {
		return fTargetId;
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public int getPriority() {
		return fPriority;
	}

	/**
	 * Synchronized so that concurrent first calls create and cache one extractor; later calls
	 * return the cached instance. If the created object is not an IDynamicSupportFileArchive, a
	 * CoreException is thrown and nothing is cached, so the next call tries again.
	 */
	public synchronized IDynamicSupportFileArchive getExtractor() throws CoreException {
		IDynamicSupportFileArchive archive = fExtractor;
		if (archive == null) {
			Object provider = fElement.createExecutableExtension("class"); //$NON-NLS-1$
			if (provider instanceof IDynamicSupportFileArchive) {
				fExtractor = (IDynamicSupportFileArchive) provider;
				return (IDynamicSupportFileArchive) provider;
			} else {
				throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID,
						"Error getting dynamic support file provider")); //$NON-NLS-1$
			}
		}
		return archive;
	}

}
