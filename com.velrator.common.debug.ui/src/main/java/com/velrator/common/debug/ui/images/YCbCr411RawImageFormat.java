/*
 * Converts a packed frame to 24-bit RGB. The frame is made of 6-byte groups: four Y bytes, then
 * one Cb and one Cr byte shared by those four pixels. Groups run in raster order across row ends.
 * convertToRgb stores the source that getPixelData later reads.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

public class YCbCr411RawImageFormat
   extends AbstractYCbCrRawImageFormat
{
   private static PaletteData paletteData =  new PaletteData(0x000000FF, 
                                                             0x0000FF00, 
                                                             0x00FF0000);

   public YCbCr411RawImageFormat(int width, int height, int scanlinePad, int position) {
      super(width, height, 4, 12, position, paletteData);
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
        	/* 6 bytes per 4 pixels: Y0 Y1 Y2 Y3 Cb Cr */
             y=source[sourceIndex]&0x00FF;

             // At a group's first pixel, sourceIndex points at Y0, so the chroma bytes sit 4 and 5
             // bytes ahead.
             if ((((scanLine*getWidth())+pixel) & 0x00000003)==0)
             {
            	 cb=source[sourceIndex+4]&0x00FF;
            	 cr=source[sourceIndex+5]&0x00FF;
             }
              
            convertYCbCrToRGB(y, cb,cr,  rgbData, destIndex); 
            // Steps one byte within a group. After the fourth pixel it steps three bytes, skipping
            // Cb and Cr to reach the next Y0.
            sourceIndex += (((scanLine*getWidth())+pixel)&3)==3?3:1;
            destIndex += 3;
            
         }
         destIndex += (getBytesPerLine() - (getWidth() * 3));
      }
      return rgbData;
    }
    
	@Override
	public int getPixelData(ImageData imageData, int x, int y) {
      int pixelIndex = y * getWidth() + x;
      // Pixel index 6 is the third pixel of group 1: Y is at 2+6=8, Cb at 10 and Cr at 11.
      int yIndex  = (pixelIndex) % 4 + 6*((pixelIndex)/4);
      int cbIndex = 4+(6*(yIndex/6));
      int crIndex = 5+(6*(yIndex/6));

      return getPixelData(yIndex, cbIndex, crIndex);
	}

    @Override
    public String getPixelAddress(long baseAddress, int x, int y) 
    {
        int pixelIndex = y * getWidth() + x;
        // Reports only the group's start, not the pixel's own Y byte.
        int index = 6*((pixelIndex)/4);
      
        return String.format("Address: 0x%X", baseAddress+index); //$NON-NLS-1$
    }

}
