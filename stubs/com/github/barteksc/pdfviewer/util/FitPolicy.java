// Stand-in for android-pdf-viewer's FitPolicy (its pdfium renderer cannot load here): a
// replacement written for this build from its callers (dhq__.layout): which side of the view a
// page is fitted to.
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH,
    HEIGHT,
    BOTH
}
