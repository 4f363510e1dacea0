// Stand-in for android-pdf-viewer's OnErrorListener (its pdfium renderer cannot load here): a
// replacement written for this build from its callers.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {

    void onError(Throwable t);
}
