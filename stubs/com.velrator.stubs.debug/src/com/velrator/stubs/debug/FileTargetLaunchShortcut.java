package com.velrator.stubs.debug;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;

/**
 * Stand-in for an embedded target debugger's "Debug As" shortcut: debugs a file of a project as target memory.
 */
public class FileTargetLaunchShortcut implements ILaunchShortcut {

	@Override
	public void launch(ISelection selection, String mode) {
		if (selection instanceof IStructuredSelection) {
			launch(Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IFile.class), mode);
		}
	}

	@Override
	public void launch(IEditorPart editor, String mode) {
		launch(Adapters.adapt(editor.getEditorInput(), IFile.class), mode);
	}

	private static void launch(IFile file, String mode) {
		if (file != null) {
			try {
				DebugUITools.launch(getConfiguration(file), mode);
			} catch (CoreException e) {
				ErrorDialog.openError(null, "File Target", "Cannot create the launch configuration", e.getStatus()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * @return the launch configuration that debugs the file, created when there is none
	 */
	public static ILaunchConfiguration getConfiguration(IFile file) throws CoreException {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		String path = file.getFullPath().toString();
		for (ILaunchConfiguration configuration : manager
				.getLaunchConfigurations(manager.getLaunchConfigurationType(FileTargetLaunchDelegate.TYPE_ID))) {
			if (path.equals(configuration.getAttribute(FileTargetLaunchDelegate.ATTR_FILE, ""))) { //$NON-NLS-1$
				return configuration;
			}
		}
		ILaunchConfigurationWorkingCopy copy = manager.getLaunchConfigurationType(FileTargetLaunchDelegate.TYPE_ID)
				.newInstance(null, manager.generateLaunchConfigurationName(file.getName()));
		copy.setAttribute(FileTargetLaunchDelegate.ATTR_FILE, path);
		copy.setAttribute(FileTargetLaunchDelegate.ATTR_PROJECT, file.getProject().getName());
		copy.setAttribute(FileTargetLaunchDelegate.ATTR_BASE_ADDRESS, FileTargetLaunchDelegate.DEFAULT_BASE_ADDRESS);
		return copy.doSave();
	}
}
