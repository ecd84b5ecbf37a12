/*
 * Describes 32-bit pixels with red, green and blue in the lower three bytes. For little-endian
 * input it reverses each 4-byte pixel in the built image data.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

public class Rgb8888RawImageFormat
   extends AbstractRgbRawImageFormat
{
    private static PaletteData paletteData = new PaletteData(0x00FF0000, 0x0000FF00, 0x000000FF);

    public Rgb8888RawImageFormat(int width, int height, int scanlinePad, int position) {
        super(width, height, scanlinePad, 32, position, paletteData);
    }

	@Override
	public ImageData newImageData(byte[] source, boolean bigEndian) {
        // Builds the image through the single-argument overload, then fixes the byte order in
        // place in imageData.data.
        ImageData imageData = super.newImageData(source);
        if (!bigEndian)
        {
        	// Not big endian: reverse the byte order of each 4-byte pixel
        	byte temp;
        	// Makes one pass per whole 4-byte group of source, so bytes A B C D become D C B A.
        	int noPixels = source.length / 4;
        	byte[] data = imageData.data;
        	for (int n = 0; n < noPixels; n++)
        	{
        		// Swap bytes 0 and 3
        		temp = data[n * 4];
        		data[n * 4] = data[n * 4 + 3];
        		data[n * 4 + 3] = temp;
        		// Swap bytes 1 and 2
        		temp = data[n * 4 + 1];
        		data[n * 4 + 1] = data[n * 4 + 2];
        		data[n * 4 + 2] = temp;
        	}
		return imageData;
		}
		return imageData;
	}

}
