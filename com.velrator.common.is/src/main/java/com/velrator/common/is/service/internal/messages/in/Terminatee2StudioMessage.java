/*
 * Answers Terminatee2Studio. With an empty parameter string, it sets the OK reply and returns true
 * at once, and a UI job closes the workbench later. Any parameter gives the wrong-parameter-count
 * reply and false.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class Terminatee2StudioMessage extends InMessage {

	/** time given to the reply to go out before the workbench closes */
	private static final long CLOSE_DELAY = 500;

	public Terminatee2StudioMessage() {
		leader = "Terminatee2Studio";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {

		if (params.length() == 0) {
			// A UIJob runs on the display thread, where the workbench has to be closed, and
			// schedule(CLOSE_DELAY) holds it back for at least 500 ms.
			new UIJob("Terminate e2 studio") { //$NON-NLS-1$
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					PlatformUI.getWorkbench().close();
					return Status.OK_STATUS;
				}
			}.schedule(CLOSE_DELAY);
			setOKReply();
			return true;
		}

		setIncorrectNoOfParametersReply(params);
		return false;
	}
}
