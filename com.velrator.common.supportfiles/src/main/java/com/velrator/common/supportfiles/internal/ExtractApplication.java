/*
 * Headless application that extracts support file targets named on the command line. processArgs
 * first reads the platform application arguments into the force and ignore-missing flags and the
 * target set. start then looks up SupportFilesService and asks it to extract each target in turn.
 * A failure on one target is logged and the loop goes on to the next. The result is 0 only when
 * every attempted target extracted, and -1 on bad arguments, a missing service or any failure.
 */
package com.velrator.common.supportfiles.internal;

import com.velrator.common.supportfiles.internal.service.SupportFilesService;
import com.velrator.common.supportfiles.internal.utils.SupportFilePluginUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ExtractApplication implements IApplication {

	/**
	 * A set, so a target named twice is extracted once.
	 */
	private final Set<String> fTargetsToExtract = new HashSet<>();
	private boolean fForceExtract = false;
	private boolean fIgnoreMissing = false;

	@Override
	public @Nullable Object start(@Nullable IApplicationContext context) throws Exception {
		if (!processArgs()) {
			SupportFilePluginUtils.logError("Invalid arguments");
			return -1;
		}
		SupportFilesService srv = SupportFilePluginUtils.getService(SupportFilesService.class);
		if (srv == null) {
			SupportFilePluginUtils.logError("Service is null");
			return -1;
		}

		boolean error = false;
		for (String targetId : fTargetsToExtract) {
			// With --ignoreMissing, targets the service has no extension for are skipped instead
			// of being reported as failures.
			if (fIgnoreMissing && srv.getTargetExtension(targetId) == null) {
				continue;
			}
			try {
				srv.extractTarget(targetId, fForceExtract, new NullProgressMonitor());
			} catch (CoreException ex) {
				SupportFilePluginUtils.logException("Error extracting target: " + targetId, ex);
				error = true;
			}
		}
		return error ? -1 : 0;
	}

	@Override
	public void stop() {
		// nothing to do
	}

	/**
	 * Look for the valid arguments in any order.
	 *
	 * @return true if arguments valid
	 */
	private boolean processArgs() {
		List<String> args = Arrays.asList(Platform.getApplicationArgs());
		ListIterator<@NonNull String> iterator = args.listIterator();
		while (iterator.hasNext()) {
			String arg = iterator.next();
			// Arguments matching no branch are ignored.
			if ("--force".equals(arg)) {
				fForceExtract = true;
			} else if ("--ignoreMissing".equals(arg)) {
				fIgnoreMissing = true;
			} else if (arg.startsWith("--targets=")) {
				// the list follows the option, in the same argument or in the next one
				String targetsStr = arg.substring("--targets=".length());
				if (targetsStr.isEmpty()) {
					if (!iterator.hasNext()) {
						return false;
					}
					targetsStr = iterator.next();
				}

				// Entries are split on commas and trimmed, so "--targets=a, b" adds a and b.
				for (String target : targetsStr.split(",")) {
					fTargetsToExtract.add(target.trim());
				}
			}
		}
		return true;
	}
}
