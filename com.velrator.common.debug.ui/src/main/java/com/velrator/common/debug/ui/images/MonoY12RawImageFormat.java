/*
 * Converts 16-bit little-endian samples holding 12 significant bits into an 8-bit grayscale buffer
 * for display, and keeps the raw bytes so getPixelData can report the full 12-bit value.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.swt.graphics.ImageData;

public class MonoY12RawImageFormat extends Mono16RawImageFormat{

	public MonoY12RawImageFormat(int width, int height, int scanlinePad, int position) {
		// The scanlinePad argument is not used; a pad of 4 is always passed on.
		super(width, height,4, position);
	}

	@Override
	protected byte[] convertToRgb(byte[] source) {
		fSource = source;
		fImageDepth = IMAGE_DEPTH_8BPP;

		// Each pixel takes 16 bits; the top 8 of its low 12 bits become
		// the 8-bit gray value.
		byte[] ebData = new byte[this.getSize()];
		int srcIndex = 0;
		int destIndex = 0;

		for (int scanLine = 0; scanLine < this.getHeight(); scanLine++) {
			for (int pixel = 0; pixel < this.getWidth(); pixel++) {
				// Low byte comes first: bytes 0x00, 0x08 give 0x800, and (0x800 & 0xFF0) >> 4 =
				// 0x80. The mask also drops sign-extended bits of the high byte.
				int y = ((source[srcIndex] & 0xFF | source[srcIndex + 1] << 8) & 0xFF0) >> 4;
				srcIndex += 2;
				ebData[destIndex++] = (byte) y;
			}

			// Source rows are read without padding, while each output row skips ahead to the next
			// padded line.
			destIndex += (this.getBytesPerLine() - this.getWidth());
		}
		return ebData;

	}

	@Override
	public int getPixelData(ImageData image, int x, int y){
		int index= y*this.getWidth()+x;

		// Returns the full 12-bit sample (0 to 4095) from fSource, which convertToRgb stores; row
		// padding is not counted.
		return ((fSource[2*index] & 0xFF | fSource[2*index+1] << 8) & 0xFFF);
	}
}
