/*
 * Shared layout logic for raw pixel buffers read from memory. Width, depth in bits and a scanline
 * pad in bytes set the bytes per row. newImageData passes a buffer through convertToRgb, which
 * returns it unchanged unless overridden. It then flips the rows when they start at the bottom and
 * repacks them to 4-byte rows when the pad exceeds 4. getPixelData and getPixelAddress map view
 * coordinates back under the same layout.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

public abstract class AbstractRawImageFormat implements IRawImageFormat {

	public static final int START_POSITION_TOP = 0;
	public static final int START_POSITION_BOTTOM = 1;

	protected static final int IMAGE_DEPTH_16BPP = 16;
	protected static final int IMAGE_DEPTH_8BPP = 8;
	protected static final int IMAGE_DEPTH_24BPP = 24;

	protected int fImageWidth;
	protected int fImageHeight;
	protected int fImagePosition;
	protected int fImageDepth;
	protected int fScanlinePad;
	
	protected PaletteData fPaletteData;
	/**
	 * Copy of the constructor depth that refreshDepth writes back into fImageDepth.
	 */
	protected int originalDepth;
	
	/**
	 * @param source
	 * @return RAW RGB data
	 */
	protected byte[] convertToRgb(byte[] source) {
		return source;
	}

	public int getScanlinePad() {
		return fScanlinePad;
	}

	protected int getDepth() {
		return fImageDepth;
	}
	
	/**
	 * Resets the depth to the value given at construction.
	 */
	public void refreshDepth() {
		fImageDepth = originalDepth;
	}
	
	protected PaletteData getPaletteData() {
		return fPaletteData;
	}

	protected AbstractRawImageFormat(int width, int height, int scanlinePad,
			int depth, int position, PaletteData paletteData) {
		super();
		fImageWidth = width;
		fImageHeight = height;
		fScanlinePad = scanlinePad;
		fImageDepth = depth;
		originalDepth = depth;
		fImagePosition = position;
		fPaletteData = paletteData;
	}
	
	/**
	 * @param source
	 * @return data with the order of the lines reversed
	 */
	protected byte[] reverse(byte[] source) {
		if (source == null) return source;
		int height = getHeight();
		// Row length is the bits per row rounded up to whole bytes, then up to a multiple of the
		// pad. For example, width 10 at 16 bpp gives 20 bytes; a pad of 4 keeps it at 20, and a
		// pad of 8 makes it 24.
		int width = (getWidth() * getDepth() + 7) / 8;
		width = (width + (fScanlinePad - 1)) / fScanlinePad * fScanlinePad;	
		byte[][] source2DArray = new byte[height][width];
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) { 
				source2DArray[i][j] = source[i*width + j];
			}
		}
		// Rows are swapped from both ends toward the middle; with an odd height the middle row
		// stays in place.
		for (int i = 0, j = height - 1; i < j; i++, j--) {
			byte[] tmp = source2DArray[i];
			source2DArray[i] = source2DArray[j];
			source2DArray[j] = tmp;
		}

		// Source bytes beyond height full rows are not copied and stay zero in ret.
		byte[] ret = new byte[source.length];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				ret[row*width + col] = source2DArray[row][col];
			}
		}
		return ret;
	}
	
	/**
	 * @return the size of image in bytes
	 */
	public int getSize() {
		int scanlinePad = getScanlinePad();
		int bytesPerLine = ((getWidth() * getDepth() + 7) / 8 + (scanlinePad - 1)) / scanlinePad * scanlinePad;
		return bytesPerLine * getHeight();
	}


	public int getWidth() {
		return fImageWidth;
	}

	public int getHeight() {
		return fImageHeight;
	}

	public int getPosition() {
		return fImagePosition;
	}
	
	/**
	 * @param source
	 * @return image data with 4 bytes scanline pad
	 */
	private byte[] standardizeImageData(byte[] source) {
		int scanlinePad = getScanlinePad();
		int bytesPerLine = ((getWidth() * getDepth() + 7) / 8 + (scanlinePad - 1)) / scanlinePad * scanlinePad;		
		// SWT receives rows padded to 4 bytes. Each source row is read at its padded offset and
		// the extra pad bytes are dropped. For example, 20-byte rows with pad 8 are read at
		// 24-byte steps.
		int trueBytesPerLine = ((getWidth() * getDepth() + 7) / 8 + 3) / 4 * 4;
		
		byte[] standardizedSource = new byte[trueBytesPerLine * getHeight()];
		
		for (int i = 0; i < getHeight(); i++) {
			System.arraycopy(source, i * bytesPerLine, standardizedSource, i * trueBytesPerLine, trueBytesPerLine);
		}
		
		return standardizedSource;
	}

	/**
	 * @return ImageData instance.
	 */
	public ImageData newImageData(byte[] source) {
		byte[] convertedData = convertToRgb(source);
		byte[] reversedData = convertedData;
		// Positions other than top and bottom leave the row order as it is.
		if (fImagePosition != START_POSITION_TOP) {
			if (fImagePosition == START_POSITION_BOTTOM) {
				reversedData = reverse(convertedData);
			}
		}
		
		// Pads up to 4 go to SWT unchanged; larger pads are first repacked to 4-byte rows.
		if (getScanlinePad() <= 4) {
			return new ImageData(getWidth(), 
					getHeight(), 
					getDepth(), 
					getPaletteData(),
					getScanlinePad(), reversedData);
		} else {
			reversedData = standardizeImageData(reversedData);
			return new ImageData(getWidth(), 
					getHeight(), 
					getDepth(), 
					getPaletteData(),
					4, reversedData);
		}
		
	}

	/**
	 * The byte order flag is not used here; the result equals newImageData(source).
	 */
	public ImageData newImageData(byte[] source, boolean bigEndian) {
		return newImageData(source);
	}
	

	public int getPixelData(ImageData imageData, int x, int y) {
		if (fImagePosition == START_POSITION_TOP) {
			return imageData.getPixel(x, y);
		} else {
			// Any position other than top mirrors y, matching the row flip done for bottom-first
			// data.
			return imageData.getPixel(x, getHeight() - 1 - y);
		}		
	}
	
	public String getPixelAddress(long baseAddress, int x, int y) {
		// The offset is y padded rows plus x pixels in bytes; x * depth / 8 truncates for depths
		// below 8.
		return String.format("Address: 0x%X", baseAddress + y * getBytesPerLine() + x * getDepth() / 8); //$NON-NLS-1$
	}
	

	
	protected int getBytesPerLine() {
		int scanlinePad = getScanlinePad();
		int bytesPerLine = ((getWidth() * getDepth() + 7) / 8 + (scanlinePad - 1)) / scanlinePad * scanlinePad;
		return bytesPerLine;
	}
}
