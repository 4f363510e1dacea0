// Stand-in for Printooth's DefaultPrintingImagesHelper (not served here): a replacement written
// for this build. Encodes a bitmap as an ESC/POS raster image (GS v 0): one bit a pixel, set for
// dark pixels, eight pixels a byte, rows padded to whole bytes.
package com.mazenrashed.printooth.utilities;

import android.graphics.Bitmap;
import android.graphics.Color;

public class DefaultPrintingImagesHelper implements PrintingImagesHelper {

    @Override
    public byte[] getBitmapAsByteArray(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerRow = (width + 7) / 8;
        byte[] out = new byte[8 + bytesPerRow * height];
        out[0] = 0x1D;
        out[1] = 0x76;
        out[2] = 0x30;
        out[3] = 0;
        out[4] = (byte) (bytesPerRow & 0xFF);
        out[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
        out[6] = (byte) (height & 0xFF);
        out[7] = (byte) ((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) >= 128 && luminance < 128) {
                    out[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return out;
    }
}
