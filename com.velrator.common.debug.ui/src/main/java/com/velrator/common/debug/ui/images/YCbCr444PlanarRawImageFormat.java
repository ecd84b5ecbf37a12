/*
 * Decodes planar 4:4:4 YCbCr data, where a full Y plane is followed by equal-sized Cb and Cr
 * planes, into a padded 24-bit RGB buffer, and locates a pixel's three samples for value lookup
 * and address display. Each plane holds width * height bytes in row-major order, so a pixel's
 * three samples sit exactly one plane size apart.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

/**
 * Represents the raw image 4:4:4 planar YUV video format: a full Y plane,
 * followed by a full Cb plane and a full Cr plane.
 */
public class YCbCr444PlanarRawImageFormat extends AbstractYCbCrRawImageFormat {

	private static PaletteData paletteData = new PaletteData(0xFF, 0xFF00,
			0xFF0000);

	public YCbCr444PlanarRawImageFormat(int width, int height, int scanlinePad,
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
		int indexCb = 0, indexCr = 0;
		// For a 4x2 image, Y fills bytes 0-7, Cb bytes 8-15 and Cr bytes 16-23, so pixel 0 reads
		// bytes 0, 8 and 16.
		indexCb = getWidth() * getHeight();
		indexCr = indexCb + indexCb;
		int y, cb = 0, cr = 0;
		for (int h = 0; h < getHeight(); h++) {
			for (int w = 0; w < getWidth(); w++) {
				y = source[index] & 0xFF;
				index++;
				cb = source[indexCb] & 0xFF;
				cr = source[indexCr] & 0xFF;
				indexCb++;
				indexCr++;
				convertYCbCrToRGB(y, cb, cr, rgbData, destIndex);
				destIndex += 3;
			}
			// Skips the padding at the end of each output row.
			destIndex += getBytesPerLine() - getWidth() * 3;
		}
		return rgbData;
	}

	@Override
	public int getPixelData(ImageData imageData, int x, int y) {
		int size = getWidth() * getHeight();
		int indexY = y * getWidth() + x;
		int indexCb = size + indexY;
		int indexCr = indexCb + size;
		return getPixelData(indexY, indexCb, indexCr);
	}

	@Override
	public String getPixelAddress(long base, int x, int y) {
		int size = getWidth() * getHeight();
		int indexY = y * getWidth() + x;
		int indexCb = size + indexY;
		int indexCr = indexCb + size;
		return String
				.format("Address (Y, Cb, Cr): 0x%X, 0x%X, 0x%X", base + indexY,
						base + indexCb, base + indexCr);
	}

}
