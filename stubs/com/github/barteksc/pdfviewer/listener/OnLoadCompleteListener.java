// Stand-in for android-pdf-viewer's OnLoadCompleteListener (its pdfium renderer cannot load here):
// a replacement written for this build from its callers.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
