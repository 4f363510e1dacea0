// Stand-in for android-pdf-viewer's ScrollHandle (its pdfium renderer cannot load here): a
// replacement written for this build. The page indicator a PDFView shows.
package com.github.barteksc.pdfviewer.scroll;

import com.github.barteksc.pdfviewer.PDFView;

public interface ScrollHandle {

    /** Puts the indicator on the view once its document has loaded. */
    void setupLayout(PDFView pdfView);

    /** Shows the page number, counted from 1. */
    void setPageNum(int pageNum);
}
