package com.velrator.common.debug.ui.images;

public class Mono16RawImageFormat extends Mono8RawImageFormat{

	protected byte[] fSource;

	public Mono16RawImageFormat(int width, int height, int scanlinePad, int position) {
		super(width, height, scanlinePad, position);
		this.fImageDepth = 16;
		this.originalDepth = 16;
	}

	@Override
	public String getPixelAddress(long st_address, int x, int y){
		return String.format("Address: 0x%X", st_address+2*(y*this.getWidth()+x));
	}
}
