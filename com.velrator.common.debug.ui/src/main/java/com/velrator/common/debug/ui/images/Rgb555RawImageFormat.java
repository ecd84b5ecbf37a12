/*
 * Describes 16-bit pixels with five bits per colour and formats one pixel's raw channel values.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

public class Rgb555RawImageFormat
   extends AbstractRgbRawImageFormat
{
   private static PaletteData paletteData = new PaletteData(0x7C00, 0x03E0, 0x001F);

   public Rgb555RawImageFormat(int width, int height, int scanlinePad, int position) {
      super(width, height, scanlinePad, IMAGE_DEPTH_16BPP, position, paletteData);
   }
   
   @Override
   public String getPixelDetail(int pixelData) {
      // Swaps the two low bytes: 0x1F00 becomes 0x001F, which is pure blue.
      int data = ((pixelData & 0xFF) << 8) | ((pixelData & 0xFF00) >> 8);
      RGB rgb = paletteData.getRGB(data); 
      // getRGB widens each 5-bit field to 8 bits, and shifting by 3 restores it, so 0xF8 becomes
      // 0x1F.
      rgb.red = rgb.red >> 3;
      rgb.green = rgb.green >> 3;
      rgb.blue = rgb.blue >> 3;
      return String.format("R: 0x%X, G: 0x%X, B: 0x%X", rgb.red, rgb.green, rgb.blue);  //$NON-NLS-1$
   }
}
