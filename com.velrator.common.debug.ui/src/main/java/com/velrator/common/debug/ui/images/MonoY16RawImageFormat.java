/*
 * Reduces 16-bit little-endian grey samples to an 8-bit image by keeping each high byte, and keeps
 * the raw buffer so that, after convertToRgb, getPixelData can return the full 16-bit value.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.swt.graphics.ImageData;

public class MonoY16RawImageFormat
	extends Mono16RawImageFormat 
{
	public MonoY16RawImageFormat(int width, int height, int scanlinePad, int position) {
		super(width, height, 4, position);
	}
	
	@Override
	protected byte[] convertToRgb(byte[] source) {
		 fSource = source;
		 fImageDepth = IMAGE_DEPTH_8BPP;
		 byte[] ebData = new byte[getSize()];
	      int srcIndex=0;
	      int destIndex = 0;
	      
	      for (int scanLine=0; scanLine<getHeight(); scanLine++)
	      {
	         for (int pixel=0; pixel<getWidth(); pixel++)
	         {
	            // Only the high byte survives: bytes 0x34, 0x12 form 0x1234, which becomes 0x12.
	            int y = ((source[srcIndex] & 0xFF) | (source[srcIndex+1] & 0xFF) << 8) & 0xFF00;
	            y = y >> 8;
	            srcIndex += 2;
	            ebData[destIndex++] = (byte)y;
	         }
	         // Skips the pad bytes at the end of the row.
	         destIndex += (getBytesPerLine() - getWidth());
	      }
		return ebData;
	}

	@Override
	public int getPixelData(ImageData imageData, int x, int y) {
		int index = y * getWidth() + x;
        return (fSource[index*2] & 0xFF |
        		fSource[index*2+1] << 8) & 0xFFFF;
	}

}
