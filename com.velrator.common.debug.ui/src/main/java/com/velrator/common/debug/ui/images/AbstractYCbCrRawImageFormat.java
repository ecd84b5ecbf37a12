/*
 * Base for formats that store Y, Cb and Cr bytes. convertYCbCrToRGB turns one sample into clamped
 * RGB bytes using SWT's JPEG lookup tables. getPixelData packs three bytes of fSource into one
 * value, which must be set first. getPixelDetail unpacks that value for display.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.internal.image.JPEGFileFormat;

public abstract class AbstractYCbCrRawImageFormat extends AbstractRawImageFormat {
	protected byte[] fSource;

	protected AbstractYCbCrRawImageFormat(int width, int height,
			int scanlinePad, int depth, int position, PaletteData paletteData) {
		super(width, height, scanlinePad, depth, position, paletteData);
	}

	/**
	 * cb and cr index the tables, so they must lie in 0..255. Each channel is clamped to 0..255
	 * and written in B, G, R order starting at destIndex.
	 */
	protected void convertYCbCrToRGB(int y, int cb, int cr, byte[] rgbData, int destIndex) {
		int Gtab = JPEGFileFormat.CbGTable[cb];
		int b = y + JPEGFileFormat.CbBTable[cb];
		int r = y + JPEGFileFormat.CrRTable[cr];
		int g = y + ((Gtab + JPEGFileFormat.CrGTable[cr]) >> 16);
		if (r < 0) {
			r = 0;
		} else if (r > 255) {
			r = 255;
		}
		if (g < 0) {
			g = 0;
		} else if (g > 255) {
			g = 255;
		}
		if (b < 0) {
			b = 0;
		} else if (b > 255) {
			b = 255;
		}
		rgbData[destIndex] = (byte) b;
		rgbData[destIndex+1] = (byte) g;
		rgbData[destIndex+2] = (byte) r;
	}

	/**
	 * Packs the Y, Cb and Cr bytes at the given indices into one value.
	 */
	protected int getPixelData(int yIndex, int cbIndex, int crIndex) {
		// For example, Y 0x80, Cb 0x10 and Cr 0xF0 pack to 0x8010F0.
		return (fSource[yIndex]&0xFF) << 16 | (fSource[cbIndex]&0xFF) << 8 | (fSource[crIndex]&0xFF);
	}
	

	
	public String getPixelDetail(int pixelData) {
		int y = (pixelData & 0XFF0000) >> 16;
		int cb = (pixelData & 0XFF00) >> 8;
		int cr = (pixelData & 0XFF);
		return String.format("Y: 0x%X, Cb: 0x%X, Cr: 0x%X", y, cb, cr); //$NON-NLS-1$
	}

}
