/*
 * Records, per target, which bundle version supplied its extracted support files. The record is a
 * properties file named after the target id inside the target's location, and it maps bundle
 * symbolic name to version string. Callers load it, query or update versions in memory, then save;
 * nothing is written until save. When the service reports no target location, load and save both
 * return without acting, and the in-memory state stays as it was.
 */
package com.velrator.common.supportfiles.internal.service;

import com.velrator.common.supportfiles.internal.utils.SupportFilePluginUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.annotation.Nullable;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class SupportFileArchiveRegistry {

	private Properties fProps;
	private SupportFileTargetExtension fTarget;
	private SupportFilesService fService;

	public SupportFileArchiveRegistry(SupportFileTargetExtension target, SupportFilesService service) {
		fTarget = target;
		fService = service;
		fProps = new Properties();
	}

	private @Nullable IPath computePath() {
		IPath targetPath = fService.getTargetLocation(fTarget, true);
		if (targetPath == null) {
			return null;
		}
		// For a target id "t" at location L this yields L/t.properties.
		IPath filePath = targetPath.addTrailingSeparator().append(fTarget.getId()).addFileExtension("properties"); //$NON-NLS-1$
		Assert.isNotNull(filePath);
		return filePath;
	}

	public void clear() {
		fProps.clear();
	}

	public void load() {
		IPath propFilePath = computePath();
		if (propFilePath == null) {
			return;
		}
		// Cleared before reading so entries absent from the file do not survive; a missing file
		// leaves the registry empty.
		fProps.clear();
		File propFile = propFilePath.toFile();
		Assert.isNotNull(propFile);
		if (propFile.exists()) {
			try (InputStream is = new FileInputStream(propFile)) {
				fProps.load(is);
			} catch (IOException e) {
				SupportFilePluginUtils.logException("Error reading support file registry", e); //$NON-NLS-1$
			}
		}
	}

	public void save() {
		IPath propFilePath = computePath();
		if (propFilePath == null) {
			return;
		}
		File propFile = propFilePath.toFile();
		Assert.isNotNull(propFile);
		// Creates the target directory if it does not exist yet, so the output stream can open the
		// file.
		propFile.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(propFile)) {
			fProps.store(os, "Support files versions for: " + fTarget.getName()); //$NON-NLS-1$
		} catch (IOException e) {
			SupportFilePluginUtils.logException("Error reading support file registry", e); //$NON-NLS-1$
		}
	}

	protected void setVersionForBundle(String bundleId, String version) {
		fProps.setProperty(bundleId, version);
	}

	@SuppressWarnings("null")
	public void setVersionForBundle(Bundle archiveBundle) {
		// For example, a bundle with symbolic name a.b at version 1.2.3 is stored as a.b=1.2.3.
		fProps.setProperty(archiveBundle.getSymbolicName(), archiveBundle.getVersion().toString());
	}

	public @Nullable Version getVersionForBundle(Bundle archiveBundle) {
		String versionString = fProps.getProperty(archiveBundle.getSymbolicName());
		if (versionString == null) {
			return null;
		}
		// Stored text that cannot be parsed is logged and treated like no recorded version.
		try {
			return Version.parseVersion(versionString);
		} catch (IllegalArgumentException e) {
			SupportFilePluginUtils.logException("Error reading support file registry", e); //$NON-NLS-1$
			return null;
		}
	}

	public Set<String> getAllBundleIds() {
		// Returns a copy, so callers may change it without touching the stored entries.
		return new HashSet<>((Collection) fProps.keySet());
	}

}
