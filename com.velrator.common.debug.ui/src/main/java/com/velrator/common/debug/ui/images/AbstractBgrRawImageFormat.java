/*
 * Base for formats whose pixel detail is decoded through the palette masks and printed blue first,
 * then green, then red, each in hex.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

public abstract class AbstractBgrRawImageFormat extends AbstractRawImageFormat {

	protected AbstractBgrRawImageFormat(int width, int height, int scanlinePad,
			int depth, int position, PaletteData paletteData) {
		super(width, height, scanlinePad, depth, position, paletteData);
	}

	public String getPixelDetail(int pixelData) {
		RGB rgb = getPaletteData().getRGB(pixelData);
		// The channel order is the reverse of the RGB base class's output.
		return String.format("B: 0x%X, G: 0x%X, R: 0x%X", rgb.blue, rgb.green, rgb.red); //$NON-NLS-1$
	}

}
