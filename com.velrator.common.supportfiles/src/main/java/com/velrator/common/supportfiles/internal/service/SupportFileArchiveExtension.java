/*
 * Reads one archive contribution from an extension registry element: target, display name, archive
 * type, file path, optional filter, contributing bundle, priority and the set of paths to mark
 * executable. The constructor does all parsing, so a missing required attribute or an unknown type
 * fails construction with a CoreException. No setters follow, so the values stay as read.
 */
package com.velrator.common.supportfiles.internal.service;

import com.velrator.common.supportfiles.internal.utils.ExtensionPointUtils;
import com.velrator.common.supportfiles.internal.utils.SupportFilePluginUtils;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.annotation.Nullable;
import org.osgi.framework.Filter;

public class SupportFileArchiveExtension implements ISupportFileArchiveExtension {

	private static final int DEFAULT_PRIORITY = 100;

	public static enum ArchiveType {
		DIR, TAR_XZ, TAR_BZ2, ZIP;

		/**
		 * Matches the exact attribute text, including the leading dot of the extension forms; for
		 * example "zip" without the dot is rejected with a CoreException.
		 */
		static ArchiveType parseType(String type) throws CoreException {
			switch (type) {
			case "dir":
				return DIR;
			case ".tar.bz2":
				return TAR_BZ2;
			case ".tar.xz":
				return TAR_XZ;
			case ".zip":
				return ZIP;
			default:
				throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID,
						MessageFormat.format("Invalid archive type {0}", type))); //$NON-NLS-1$
			}
		}
	}

	private String fName;
	private ArchiveType fType;
	private String fBundleId;
	private String fTargetId;
	private IPath fFile;
	private @Nullable Filter fFilter;
	private int fPriority;
	private Set<String> fExecFiles;

	public SupportFileArchiveExtension(IConfigurationElement element) throws CoreException {
		fTargetId = ExtensionPointUtils.getRequiredAttribute(element, "target"); //$NON-NLS-1$
		fName = ExtensionPointUtils.getRequiredAttribute(element, "name"); //$NON-NLS-1$
		fType = ArchiveType.parseType(ExtensionPointUtils.getRequiredAttribute(element, "type"));
		fFile = ExtensionPointUtils.getRequiredPathAttribute(element, "file"); //$NON-NLS-1$
		fFilter = ExtensionPointUtils.getOptionalFilterAttribute(element, "filter"); //$NON-NLS-1$
		fBundleId = ExtensionPointUtils.getContributingBundleId(element);
		// DEFAULT_PRIORITY, 100, is passed as the fallback for an element that gives no priority.
		fPriority = ExtensionPointUtils.getDefaultAttribute(element, "priority", DEFAULT_PRIORITY); //$NON-NLS-1$

		// Executable files
		IConfigurationElement[] execFiles = element.getChildren("executableFile");
		// Each executableFile child must carry a path, and duplicate paths collapse into one
		// entry.
		Set<String> execFileSet = new HashSet<>(execFiles.length);
		for (IConfigurationElement fileEle : execFiles) {
			execFileSet.add(ExtensionPointUtils.getRequiredAttribute(fileEle, "path"));
		}
		// Wrapped unmodifiable so callers of getExecutableFiles cannot change the contribution's
		// set.
		fExecFiles = Collections.unmodifiableSet(execFileSet);
	}

	@Override
	public String getTargetId() {
		return fTargetId;
	}

	@Override
	public String getName() {
		return fName;
	}

	public ArchiveType getType() {
		return fType;
	}

	public String getBundleId() {
		return fBundleId;
	}

	public IPath getFile() {
		return fFile;
	}

	public @Nullable Filter getFilter() {
		return fFilter;
	}

	@Override
	public int getPriority() {
		return fPriority;
	}

	public Set<String> getExecutableFiles() {
		return fExecFiles;
	}
}
