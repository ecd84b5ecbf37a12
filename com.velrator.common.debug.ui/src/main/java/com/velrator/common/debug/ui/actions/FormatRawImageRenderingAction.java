/*
 * Menu action that opens a format dialog prefilled with the rendering's current raw image format.
 * The chosen format is applied back to the rendering only when the dialog returns OK.
 */
package com.velrator.common.debug.ui.actions;

import com.velrator.common.debug.ui.images.FormatRawImageDialog;
import com.velrator.common.debug.ui.images.RawImageMessages;
import com.velrator.common.debug.ui.memory.RawImageRendering;

import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;

public class FormatRawImageRenderingAction extends Action {

	public FormatRawImageRenderingAction(RawImageRendering rendering) {
		fRendering = rendering;
		setText(RawImageMessages.FormatRawImagePopupMenu_TITLE);
	}

	public void run() {
		FormatRawImageDialog dialog = new FormatRawImageDialog(
				fRendering.getFormat(), DebugUIPlugin.getShell());
		// Cancelling or closing the dialog leaves the rendering's format unchanged.
		if (dialog.open() == Window.OK) {
			fRendering.setFormat(dialog.getFormat());
		}
	}

	private RawImageRendering fRendering;
}
