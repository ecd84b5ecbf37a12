/*
 * Base for single-channel formats whose pixel detail is the raw value in hex with no palette
 * lookup; for example, 200 prints as Data: 0xC8.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.swt.graphics.PaletteData;

public abstract class AbstractMonoRawImageFormat extends AbstractRawImageFormat {

	protected AbstractMonoRawImageFormat(int width, int height, int scanlinePad,
			int depth, int position, PaletteData paletteData) {
		super(width, height, scanlinePad, depth, position, paletteData);
	}
	
	public String getPixelDetail(int pixelData) {
		return String.format("Data: 0x%X", pixelData);  //$NON-NLS-1$
	}
}
