// Stand-in for Printooth's Printable (not served here): a replacement written for this build from
// its callers. One item of a print job, which gives its bytes in a printer's command set.
package com.mazenrashed.printooth.data.printable;

import java.util.List;

import dhq__.printer.PrinterCommandSet;

public interface Printable {

    List<byte[]> getPrintableByteArray(PrinterCommandSet printer);
}
