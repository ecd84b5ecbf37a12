/*
 * Describes 24-bit pixels with red in bits 16-23, green in 8-15 and blue in 0-7, using the
 * inherited conversion.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.swt.graphics.PaletteData;

public class Rgb888RawImageFormat
   extends AbstractRgbRawImageFormat
{
    private static PaletteData paletteData = new PaletteData(0x00FF0000, 0x0000FF00, 0x000000FF);

    public Rgb888RawImageFormat(int width, int height, int scanlinePad, int position) {
        super(width, height, scanlinePad, IMAGE_DEPTH_24BPP, position, paletteData);
    }

}
