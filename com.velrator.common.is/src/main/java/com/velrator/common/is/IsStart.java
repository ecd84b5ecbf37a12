/*
 * Runs when the workbench performs early startup and only hands off to
 * IntegrationServiceManager.start.
 */
package com.velrator.common.is;

import com.velrator.common.is.service.internal.IntegrationServiceManager;

import org.eclipse.ui.IStartup;

public class IsStart implements IStartup {

	@Override
	public void earlyStartup() {
		IntegrationServiceManager.start();
	}

}
