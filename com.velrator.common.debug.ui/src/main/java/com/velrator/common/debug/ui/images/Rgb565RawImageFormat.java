/*
 * Describes 16-bit pixels with 5 red, 6 green and 5 blue bits and formats one pixel's raw channel
 * values.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

public class Rgb565RawImageFormat
   extends AbstractRgbRawImageFormat
{
   private static PaletteData paletteData = new PaletteData(0xF800, 0x07E0, 0x001F);

   public Rgb565RawImageFormat(int width, int height, int scanlinePad, int position) {
      super(width, height, scanlinePad, IMAGE_DEPTH_16BPP, position, paletteData);
   }
   
   @Override
   public String getPixelDetail(int pixelData) {
      // Swaps the two low bytes: 0x00F8 becomes 0xF800, which is pure red.
      int data = ((pixelData & 0x000000FF) << 8) | ((pixelData & 0x0000FF00) >> 8);
      RGB rgb = paletteData.getRGB(data); 
      rgb.red = rgb.red >> 3;
      // Green is 6 bits wide, so it drops 2 bits rather than 3.
      rgb.green = rgb.green >> 2;
      rgb.blue = rgb.blue >> 3;
      return String.format("R: 0x%X, G: 0x%X, B: 0x%X", rgb.red, rgb.green, rgb.blue); //$NON-NLS-1$
   }
}
