// Stand-in for Printooth's ImagePrintable (not served here): a replacement written for this build
// from its callers. An image: the alignment command, the bitmap through the command set's images
// helper, then the feed.
package com.mazenrashed.printooth.data.printable;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.List;

import dhq__.printer.PrinterCommandSet;

public class ImagePrintable implements Printable {

    private final Bitmap image;
    private final byte alignment;
    private final int newLinesAfter;

    private ImagePrintable(Builder builder) {
        image = builder.image;
        alignment = builder.alignment;
        newLinesAfter = builder.newLinesAfter;
    }

    @Override
    public List<byte[]> getPrintableByteArray(PrinterCommandSet printer) {
        return Arrays.asList(
                TextPrintable.withArgument(printer.getJustifyCommand(), alignment),
                printer.getImagesHelper().getBitmapAsByteArray(image),
                TextPrintable.withArgument(printer.getFeedCommand(), (byte) newLinesAfter));
    }

    public static class Builder {
        private final Bitmap image;
        private byte alignment;
        private int newLinesAfter;

        public Builder(Bitmap image) {
            this.image = image;
        }

        public Builder setAlignment(byte alignment) {
            this.alignment = alignment;
            return this;
        }

        public Builder setNewLinesAfter(int newLinesAfter) {
            this.newLinesAfter = newLinesAfter;
            return this;
        }

        public ImagePrintable build() {
            return new ImagePrintable(this);
        }
    }
}
