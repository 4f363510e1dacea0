// Stand-in for Printooth's PrintingImagesHelper (not served here): a replacement written for this
// build from its callers. Turns a bitmap into the printer's image bytes.
package com.mazenrashed.printooth.utilities;

import android.graphics.Bitmap;

public interface PrintingImagesHelper {

    byte[] getBitmapAsByteArray(Bitmap bitmap);
}
