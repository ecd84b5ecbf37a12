/*
 * Converts a planar frame to 24-bit RGB. The frame holds one Y byte per pixel, then a Cb plane and
 * a Cr plane of one byte per four pixels. Each chroma pair is read when the raster index is a
 * multiple of four and reused for the next three pixels, counting across row ends. convertToRgb
 * stores the source that getPixelData later reads.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

public class YCbCr411PlanarRawImageFormat
   extends AbstractYCbCrRawImageFormat
{
   private static PaletteData paletteData =  new PaletteData(0x000000FF, 
                                                             0x0000FF00, 
                                                             0x00FF0000);

   public YCbCr411PlanarRawImageFormat(int width, int height, int scanlinePad, int position) {
      super(width, height, 4, 12, position, paletteData);
   }

    @Override
    protected byte[] convertToRgb(byte[] source) {
      fSource = source;
      fImageDepth = IMAGE_DEPTH_24BPP;
      byte[] rgbData = new byte[getSize()];
      int destIndex = 0;
      int yIndex=0;
      int cbIndex = getWidth() * getHeight();
      // The Cb plane is a quarter the size of the Y plane, so Cr starts right after it.
      int crIndex = cbIndex+(cbIndex/4);      
      int y=0,
          cb=0,
          cr=0;
      
      for (int scanLine=0; scanLine<getHeight(); scanLine++)
      {
         for (int pixel=0; pixel<getWidth(); pixel++)
         {
             y=source[yIndex]&0x00FF;
             yIndex++;

             // For width 6, pixel (2,1) has index 8 and so loads a new pair.
             if ((((scanLine*getWidth())+pixel) & 0x00000003)==0)
             {
                 cb=source[cbIndex]&0x00FF;
                 cr=source[crIndex]&0x00FF;
                 cbIndex++;
                 crIndex++;
             }
              
            convertYCbCrToRGB(y, cb,cr,  rgbData, destIndex); 
            destIndex += 3;
         }
         // Skips the padding after the three bytes written per pixel.
         destIndex += (getBytesPerLine() - (getWidth() * 3));
      }
      return rgbData;
    }
    
	@Override
	public int getPixelData(ImageData imageData, int x, int y) {
        int size = getWidth()*getHeight();
        int yIndex = (y * getWidth() + x);
        // For width 8, height 2 and pixel (5,1): index 13, so Cb is at 16+3=19 and Cr at 19+4=23.
        int cbIndex = size+yIndex/4;
        int crIndex = cbIndex+(size/4);
      
        return getPixelData(yIndex, cbIndex, crIndex);
	}

    @Override
    public String getPixelAddress(long baseAddress, int x, int y) 
    {
        int size = getWidth()*getHeight();
        int yIndex = (y * getWidth() + x);
        int cbIndex = size+yIndex/4;
        int crIndex = cbIndex+(size/4);
            
        return String.format("Address (Y, Cb, Cr): 0x%X, 0x%X, 0x%X", baseAddress+yIndex, //$NON-NLS-1$
    		  							   	 baseAddress+cbIndex, 
    		  							   	 baseAddress+crIndex);
    }

}
