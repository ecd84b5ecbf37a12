/*
 * Converts a packed frame of 4-byte groups, Y0 Y1 Cb Cr, to 24-bit RGB, with one group per two
 * pixels in raster order. convertToRgb stores the source that getPixelData later reads.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

public class YCbCr422RawImageFormat
   extends AbstractYCbCrRawImageFormat
{
   private static PaletteData paletteData =  new PaletteData(0x000000FF, 
                                                             0x0000FF00, 
                                                             0x00FF0000);

   public YCbCr422RawImageFormat(int width, int height, int scanlinePad, int position) {
      super(width, height, 4, IMAGE_DEPTH_16BPP, position, paletteData);
   }

    @Override
    protected byte[] convertToRgb(byte[] source) {
      fSource = source;
      fImageDepth = IMAGE_DEPTH_24BPP;
      byte[] rgbData = new byte[getSize()];
      int destIndex = 0;
      int sourceIndex = 0;
      
      int y=0,
          cb=0,
          cr=0;
      
      for (int scanLine=0; scanLine<getHeight(); scanLine++)
      {
         for (int pixel=0; pixel<getWidth(); pixel++)
         {
            y=source[sourceIndex]&0x00FF;

            // At an even pixel, sourceIndex points at Y0, so Cb and Cr are 2 and 3 bytes ahead.
            if ((((scanLine*getWidth())+pixel) & 0x00000001)==0)
            {
            	cb=source[sourceIndex+2]&0x00FF;
            	cr=source[sourceIndex+3]&0x00FF;
            }
              
            convertYCbCrToRGB(y, cb,cr,  rgbData, destIndex); 
            // Steps to Y1 after an even pixel. After an odd one it steps three bytes, past Cb and
            // Cr, to the next Y0.
            sourceIndex += (((scanLine*getWidth())+pixel)&1)==1?3:1;
            destIndex += 3;
         }
         destIndex += (getBytesPerLine() - (getWidth() * 3));
      }
      return rgbData;
    }

	@Override
	public int getPixelData(ImageData imageData, int x, int y) {
      int pixelIndex = y * getWidth() + x;
      // Pixel index 5 is Y1 of group 2: Y is at 1+8=9, Cb at 10 and Cr at 11.
      int yIndex = (pixelIndex) % 2 + 4*((pixelIndex)/2);
      int cbIndex = 2+(4*(yIndex/4));
      int crIndex = 3+(4*(yIndex/4));

      return getPixelData(yIndex, cbIndex, crIndex);
	}

    @Override
    public String getPixelAddress(long baseAddress, int x, int y) 
    {
        int pixelIndex = y * getWidth() + x;
        // Returns the group's start, which both of its pixels share.
        int index = 4*((pixelIndex)/2);
      
        return String.format("Address: 0x%X", baseAddress+index); //$NON-NLS-1$
    }

}
