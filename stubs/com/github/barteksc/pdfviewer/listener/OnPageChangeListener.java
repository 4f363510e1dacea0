// Stand-in for android-pdf-viewer's OnPageChangeListener (its pdfium renderer cannot load here):
// a replacement written for this build from its callers. page counts from 0.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
