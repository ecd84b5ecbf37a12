/*
 * Decodes interleaved 4:4:4 YCbCr data, three bytes Y Cb Cr per pixel, into a padded 24-bit RGB
 * buffer, and maps a pixel's row-major index to its source bytes and its address.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

/**
 * Represents the raw image 4:4:4 interleaved YUV video format where each byte
 * stands for: YCbCrYCbCr.
 */
public class YCbCr444RawImageFormat extends AbstractYCbCrRawImageFormat {

	private static PaletteData paletteData = new PaletteData(0xFF, 0xFF00,
			0xFF0000);

	public YCbCr444RawImageFormat(int width, int height, int scanlinePad,
			int position) {
		super(width, height, 4, IMAGE_DEPTH_24BPP, position, paletteData);
	}

	@Override
	protected byte[] convertToRgb(byte[] source) {
		this.fSource = source;
		byte[] rgbData = new byte[getSize()];
		// Source index
		int index = 0;
		// Destination index
		int destIndex = 0;
		int y, cb = 0, cr = 0;
		for (int h = 0; h < getHeight(); h++) {
			for (int w = 0; w < getWidth(); w++) {
				y = source[index] & 0xFF;
				cb = source[index + 1] & 0xFF;
				cr = source[index + 2] & 0xFF;
				convertYCbCrToRGB(y, cb, cr, rgbData, destIndex);
				index += 3;
				destIndex += 3;
			}
			// Moves the destination past the row padding, so each output row starts on a
			// getBytesPerLine() boundary.
			destIndex += getBytesPerLine() - getWidth() * 3;
		}
		return rgbData;
	}

	@Override
	public int getPixelData(ImageData imageData, int x, int y) {
		int index = y * getWidth() + x;
		// Each pixel owns three consecutive bytes; in a 4-pixel-wide image, pixel (2, 1) has index
		// 6 and reads Y, Cb and Cr at bytes 18, 19 and 20.
		int indexY = index * 3;
		int indexCb = index * 3 + 1;
		int indexCr = index * 3 + 2;
		return getPixelData(indexY, indexCb, indexCr);
	}

	@Override
	public String getPixelAddress(long base, int x, int y) {
		int index = y * getWidth() + x;
		int addr = index * 3;
		return String.format("Address: 0x%X", base + addr);
	}
}
