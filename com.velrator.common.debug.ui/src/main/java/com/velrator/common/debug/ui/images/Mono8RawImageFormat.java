/*
 * 8-bit grayscale format: one 256-entry palette, built once in the static block and shared by
 * every instance, maps byte value i to RGB(i, i, i), so 0 is black and 255 white.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

public class Mono8RawImageFormat extends AbstractMonoRawImageFormat {

	private static RGB[] colors;
	private static PaletteData paletteData;
	static {
		colors = new RGB[256];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = new RGB(i, i, i);
		}
		paletteData = new PaletteData(colors);
	}

	public Mono8RawImageFormat(int width, int height, int scanlinePad, int position) {
		super(width, height, scanlinePad, IMAGE_DEPTH_8BPP, position, paletteData);
	}
}
