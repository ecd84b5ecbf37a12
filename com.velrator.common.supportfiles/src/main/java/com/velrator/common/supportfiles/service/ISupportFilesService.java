/*
 * Declares how callers extract a support file target or group, with an overwrite flag and progress
 * reporting. It also declares how they look up a target's location or a group's set of locations;
 * both lookups may return null.
 */
package com.velrator.common.supportfiles.service;

import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.annotation.Nullable;

public interface ISupportFilesService {

	void extractTarget(final String targetId, boolean overwrite, final IProgressMonitor progressMonitor) throws CoreException;
	
	@Nullable
	IPath getTargetLocation(final String targetId);
	
	@Nullable
	Set<IPath> getGroupLocations(final String groupId);
	
	void extractGroup(final String groupId, boolean overwrite, final IProgressMonitor progressMonitor) throws CoreException;
	
}
