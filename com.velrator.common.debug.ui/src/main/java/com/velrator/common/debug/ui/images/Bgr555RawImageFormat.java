/*
 * A 16-bit direct-palette format with three 5-bit fields; its pixel detail swaps the two low bytes
 * before decoding.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

public class Bgr555RawImageFormat extends AbstractBgrRawImageFormat {


	private static PaletteData paletteData = new PaletteData(0x1F, 0x3E0, 0x7C00);

	public Bgr555RawImageFormat(int width, int height, int scanlinePad,
			int position) {
		super(width, height, scanlinePad, IMAGE_DEPTH_16BPP, position,
				paletteData);
	}
	
	public String getPixelDetail(int pixelData) {
		// For example, 0x1F00 becomes 0x001F, which the palette reads as full red.
		int data = ((pixelData&0xFF)<<8) | ((pixelData&0xFF00)>>8);
		RGB rgb = paletteData.getRGB(data);
		// These shifts return the channels from the palette's 8-bit scale to their 5-bit field
		// values.
		rgb.red >>= 3;
		rgb.green >>= 3;
		rgb.blue >>= 3;
		return String.format("B: 0x%X, G: 0x%X, R: 0x%X", rgb.blue, rgb.green, rgb.red); //$NON-NLS-1$
	}

}
