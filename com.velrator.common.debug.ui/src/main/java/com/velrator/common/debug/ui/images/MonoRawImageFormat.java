/*
 * Sets up a raw image format whose shared two-entry palette shows pixel value 0 as black and 1 as
 * white, and passes its other arguments to the parent.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

public class MonoRawImageFormat extends AbstractMonoRawImageFormat {

	private static PaletteData paletteData = new PaletteData(new RGB[] { new RGB(0, 0, 0), new RGB(255, 255, 255) });

	public MonoRawImageFormat(int width, int height, int scanlinePad, int position) {
		super(width, height, scanlinePad, 1, position, paletteData);
	}
}
