/*
 * Monochrome format with two bytes per pixel that builds on the 8-bit gray format and resets both
 * depth fields to 16 bpp after the parent constructor runs.
 */
package com.velrator.common.debug.ui.images;

public class Mono16RawImageFormat extends Mono8RawImageFormat{

	protected byte[] fSource;

	public Mono16RawImageFormat(int width, int height, int scanlinePad, int position) {
		super(width, height, scanlinePad, position);
		this.fImageDepth = IMAGE_DEPTH_16BPP;
		this.originalDepth = IMAGE_DEPTH_16BPP;
	}

	@Override
	public String getPixelAddress(long baseAddress, int x, int y){
		// Example: base 0x1000, width 100, x 3, y 2 gives 0x1000 + 2 × 203 = 0x1196; row padding
		// is not counted.
		return String.format("Address: 0x%X", baseAddress+2*(y*this.getWidth()+x));
	}
}
