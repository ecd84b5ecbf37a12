/*
 * A 24-bit format whose palette takes red from the low byte, green from the middle byte and blue
 * from the high byte.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.swt.graphics.PaletteData;

public class Bgr888RawImageFormat extends AbstractBgrRawImageFormat {
	private static PaletteData paletteData = new PaletteData(0xFF, 0xFF00, 0xFF0000);
	
	public Bgr888RawImageFormat(int width, int height, int scanlinePad,
			int position) {
		super(width, height, scanlinePad, IMAGE_DEPTH_24BPP, position, paletteData);
	}


}
