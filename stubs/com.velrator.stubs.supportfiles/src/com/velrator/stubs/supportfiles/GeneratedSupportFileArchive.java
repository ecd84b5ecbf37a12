package com.velrator.stubs.supportfiles;

import com.velrator.common.supportfiles.IDynamicSupportFileArchive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Stand-in for a device-support plug-in's dynamic archive: writes generated.txt into the target.
 * Its content never changes, so it never asks for an extraction of its own.
 */
public class GeneratedSupportFileArchive implements IDynamicSupportFileArchive {

	@Override
	public boolean needsExtraction(String targetId) {
		return false;
	}

	@Override
	public void extractTarget(String targetId, IPath targetLocation, SubMonitor monitor) throws CoreException {
		try {
			Files.createDirectories(targetLocation.toPath());
			Files.writeString(targetLocation.append("generated.txt").toPath(), "generated for " + targetId + "\n", //$NON-NLS-1$ //$NON-NLS-2$
					StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new CoreException(Status.error("Cannot write generated.txt", e)); //$NON-NLS-1$
		}
	}
}
