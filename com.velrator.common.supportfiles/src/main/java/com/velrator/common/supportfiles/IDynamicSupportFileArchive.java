package com.velrator.common.supportfiles;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Archive extracted per target id. Callers ask needsExtraction first and call extractTarget only
 * when it returns true.
 */
public interface IDynamicSupportFileArchive {
	/**
	 * Check if a target needs extraction. If the target is already extracted
	 * and should not be re-extracted return false.
	 * 
	 * @param targetId
	 */
	boolean needsExtraction(String targetId);

	/**
	 * Extract the target to a specified location. Note that this is called only
	 * when {@link IDynamicSupportFileArchive#needsExtraction(String)} returns
	 * true. This can assume that the targetLocation exists but may have been
	 * modified and should be cleaned out.
	 * 
	 * @param targetId
	 * @param targetLocation
	 * @param monitor
	 * @throws CoreException
	 */
	void extractTarget(String targetId, IPath targetLocation, SubMonitor monitor) throws CoreException;
}
