// Stand-in for Printooth's PrintingCallback (not served here): a replacement written for this
// build from its callers. Printing reports the steps of a print job to it.
package com.mazenrashed.printooth.utilities;

public interface PrintingCallback {

    void connectingWithPrinter();

    void connectionFailed(String error);

    void onError(String error);

    void onMessage(String message);

    void printingOrderSentSuccessfully();

    void onDeviceDisconnected(String message);
}
