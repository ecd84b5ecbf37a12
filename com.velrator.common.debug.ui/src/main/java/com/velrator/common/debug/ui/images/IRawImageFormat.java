package com.velrator.common.debug.ui.images;

import org.eclipse.swt.graphics.ImageData;

public interface IRawImageFormat {
	/**
	 * @return the total number of bytes in the raw image data.
	 */
	public int getSize();

	/**
	 * Implementations reset fImageDepth here.
	 */
	void refreshDepth();


	/**
	 * @return width (in pixels) of image.
	 */
	public int getWidth();

	/**
	 * @return height (in pixels) of image.
	 */
	public int getHeight();

	/**
	 * @return scanline padding (in bytes).
	 */
	public int getScanlinePad();
	/**
	 * @return start position, top or bottom
	 */
	public int getPosition();

	/**
	 * @return an {@link ImageData} object representing this raw image.
	 */
	public ImageData newImageData(byte[] data);

	/**
	 * @return an {@link ImageData} object representing this raw image.
	 */
	public ImageData newImageData(byte[] data, boolean bigEndian);

	// return pixel data for selected pixel
	public int getPixelData(ImageData image, int x, int y);

	/**
	 * Formats a value returned by getPixelData for display.
	 */
	public String getPixelDetail(int pixel);

	/**
	 * Formats the memory address of pixel (x, y) in an image that starts at baseAddress.
	 */
	public String getPixelAddress(long baseAddress, int x, int y);
}
