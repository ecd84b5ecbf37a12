/*
 * Decodes packed 4:2:2 YCbCr data, four bytes Y0 Cb Y1 Cr per two pixels, into a padded 24-bit RGB
 * buffer, and maps a pixel's row-major index to its source bytes and to its group's address.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

/**
 * Represents the raw image 4:2:2 YUV video format where each byte stands for:
 * Y0 Cb Y1 Cr.
 */
public class YCbCr422RawImageFormatY0CbY1Cr extends AbstractYCbCrRawImageFormat {

	private static PaletteData paletteData = new PaletteData(0xFF, 0xFF00,
			0xFF0000);

	public YCbCr422RawImageFormatY0CbY1Cr(int width, int height,
			int scanlinePad, int position) {
		super(width, height, 4, IMAGE_DEPTH_16BPP, position, paletteData);
	}

	@Override
	protected byte[] convertToRgb(byte[] source) {
		this.fSource = source;
		this.fImageDepth = IMAGE_DEPTH_24BPP;
		byte[] rgbData = new byte[getSize()];
		// Source index
		int index = 0;
		// Destination index
		int destIndex = 0;
		int y = 0, cb = 0, cr = 0;
		for (int h = 0; h < getHeight(); h++) {
			for (int w = 0; w < getWidth(); w++) {
				y = source[index] & 0xFF;
				// Chroma is read on even pixel indices, counted across the whole image rather than
				// per row, and reused by the next pixel, which takes its Y from byte 2 of the
				// group.
				if (((h * getWidth() + w) & 1) == 0) {
					cb = source[index + 1] & 0xFF;
					cr = source[index + 3] & 0xFF;
				}
				convertYCbCrToRGB(y, cb, cr, rgbData, destIndex);
				index += 2;
				destIndex += 3;
			}
			destIndex += getBytesPerLine() - getWidth() * 3;
		}
		return rgbData;
	}

	@Override
	public int getPixelData(ImageData imageData, int x, int y) {
		int index = y * getWidth() + x;
		int indexY = index * 2;
		// Each pixel pair shares a four-byte group, so pixel 3 uses Y at byte 6, Cb at 5 and Cr at
		// 7.
		int indexCb = (index / 2) * 4 + 1;
		int indexCr = (index / 2) * 4 + 3;
		return getPixelData(indexY, indexCb, indexCr);
	}

	@Override
	public String getPixelAddress(long base, int x, int y) {
		int index = y * getWidth() + x;
		int addr = (index / 2) * 4;
		return String.format("Address: 0x%X", base + addr);
	}
}
