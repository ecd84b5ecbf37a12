/*
 * Converts a frame to 24-bit RGB. The frame holds a plane of 16-bit little-endian Y samples, then
 * interleaved Cb, Cr byte pairs, one pair per pixel. convertToRgb stores the source that
 * getPixelData later reads. getPixelAddress computes the same offsets from a base address.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

public class Y12UV8SemiPlanarRawImageFormat
   extends AbstractYCbCrRawImageFormat
{
   private static PaletteData paletteData =  new PaletteData(0x000000FF, 
                                                             0x0000FF00, 
                                                             0x00FF0000);

   public Y12UV8SemiPlanarRawImageFormat(int width, int height, int scanlinePad, int position) {
      super(width, height, 4, 32, position, paletteData);
   }

    @Override
    protected byte[] convertToRgb(byte[] source) {
       fSource = source;
       fImageDepth = IMAGE_DEPTH_24BPP;
       byte[] rgbData = new byte[getSize()];
       int destIndex = 0;
       int yIndex=0; // Y is always packed
       // The Y plane takes two bytes per pixel, so chroma begins after width*height*2 bytes.
       int cbIndex = getWidth() * getHeight() * 2; // Cb starts here
       int crIndex = cbIndex+1;                    // Cr starts here
       int y=0,
           cb=0,
           cr=0;
       
       for (int scanLine=0; scanLine<getHeight(); scanLine++)
       {
           for (int pixel=0; pixel<getWidth(); pixel++)
           {
              // Keeps bits 4-11: bytes 0xF0, 0x0F give 0x0FF0, which the shift turns into 0xFF.
              y = (source[yIndex] & 0xFF | (source[yIndex+1] << 8)) & 0x0FF0;
              y = y >> 4;
              yIndex += 2;
              cb=source[cbIndex] & 0x0FF;
              cr=source[crIndex] & 0x0FF;
              cbIndex += 2; // Cb is always packed
              crIndex += 2; // Cr is always packed

              convertYCbCrToRGB(y, cb,cr,  rgbData, destIndex); 
              destIndex += 3;
            }
          // Each pixel fills three output bytes, and this skips the row's padding.
          destIndex += (getBytesPerLine() - (getWidth() * 3));
      }
      return rgbData;
    }

	@Override
	public int getPixelData(ImageData imageData, int x, int y) {
	    int size = getWidth()*getHeight();
        int yIndex = (y * getWidth() + x)*2;
        int cbIndex = size*2 + yIndex;
        int crIndex = cbIndex + 1;

        return getPixelData(yIndex, cbIndex, crIndex);
	}
	
	@Override
    protected int getPixelData(int yIndex, int cbIndex, int crIndex) {
		// Packs the full 16-bit Y word into the upper half, Cb into bits 8-15 and Cr into bits
		// 0-7; getPixelDetail splits the value the same way.
		return (((fSource[yIndex] & 0xFF | (fSource[yIndex+1] << 8)) & 0xFFFF)  << 16) |
			((fSource[cbIndex] & 0x000000FF)<<8)|
           (fSource[crIndex] & 0x000000FF);
	}
	
	@Override
	public String getPixelDetail(int pixelData) {
      int y  = (pixelData & 0xFFFF0000) >> 16;
      int cb = (pixelData & 0x0000FF00) >> 8;
      int cr = pixelData & 0x000000FF;
      
      return String.format("Y: 0x%X, Cb: 0x%X, Cr: 0x%X", y, cb, cr); //$NON-NLS-1$
   }

   @Override
   public String getPixelAddress(long baseAddress, int x, int y) 
   {
      int size = getWidth()*getHeight();
      // For width 4, height 2 and pixel (1,1): index 5, so Y is at 10, Cb at 26 and Cr at 27.
      int yIndex = (y * getWidth() + x)*2;
      int cbIndex = size*2 + yIndex;
      int crIndex = cbIndex + 1;
            
      return String.format("Address (Y, Cb, Cr): 0x%X, 0x%X, 0x%X", baseAddress+yIndex, //$NON-NLS-1$
    		  							   	 baseAddress+cbIndex, 
    		  							   	 baseAddress+crIndex);
    }
}
