package com.velrator.stubs.debug;

import java.math.BigInteger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

/**
 * Stand-in for an embedded target debugger's launch: starts a suspended debug target whose memory, from a
 * base address on, is the bytes of a file of the workspace.
 */
public class FileTargetLaunchDelegate implements ILaunchConfigurationDelegate {

	public static final String TYPE_ID = "com.velrator.stubs.debug.fileTarget"; //$NON-NLS-1$
	/** workspace path of the file that is the target memory */
	public static final String ATTR_FILE = "com.velrator.stubs.debug.FILE"; //$NON-NLS-1$
	/** address of the file's first byte, hexadecimal */
	public static final String ATTR_BASE_ADDRESS = "com.velrator.stubs.debug.BASE_ADDRESS"; //$NON-NLS-1$
	/** the project, as the IDE's debuggers name it */
	public static final String ATTR_PROJECT = "org.eclipse.cdt.launch.PROJECT_ATTR"; //$NON-NLS-1$
	public static final String DEFAULT_BASE_ADDRESS = "0x10000"; //$NON-NLS-1$

	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		IFile file = ResourcesPlugin.getWorkspace().getRoot()
				.getFile(new Path(configuration.getAttribute(ATTR_FILE, ""))); //$NON-NLS-1$
		if (!file.exists()) {
			throw new CoreException(Status.error("No such file: " + file.getFullPath())); //$NON-NLS-1$
		}
		String base = configuration.getAttribute(ATTR_BASE_ADDRESS, DEFAULT_BASE_ADDRESS);
		launch.addDebugTarget(new FileDebugTarget(launch, file.getLocation().toFile(), FileDebugTarget.parseAddress(base)));
	}
}
