/*
 * A 32-bit format whose palette takes red, green and blue from the upper three bytes, leaving the
 * lowest byte unused.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.swt.graphics.PaletteData;

public class Bgr8888RawImageFormat extends AbstractBgrRawImageFormat {

	private static PaletteData paletteData = new PaletteData(0xFF00, 0xFF0000, 0xFF000000);

	public Bgr8888RawImageFormat(int width, int height, int scanlinePad, int position) {
		super(width, height, scanlinePad, 32, position, paletteData);
	}

}
