/*
 * Common view of static and dynamic archive contributions for a target.
 */
package com.velrator.common.supportfiles.internal.service;

public interface ISupportFileArchiveExtension {
	String getTargetId();

	String getName();

	int getPriority();
}
