// Stand-in for Printooth's Printing (not served here): a replacement written for this build from
// its callers. A print job to the paired printer: connects, sends the command set's initialize
// command and then each printable's bytes, disconnects, and reports each step to the
// PrintingCallback. The printer is the stand-in device (data.PrinterDevice).
package com.mazenrashed.printooth.utilities;

import com.mazenrashed.printooth.data.PairedPrinter;
import com.mazenrashed.printooth.data.PrinterDevice;
import com.mazenrashed.printooth.data.printable.Printable;

import java.io.IOException;
import java.util.ArrayList;

import dhq__.printer.PrinterCommandSet;

public class Printing {

    private final PrinterCommandSet printer;
    private final PairedPrinter pairedPrinter;
    private PrintingCallback printingCallback;

    public Printing(PrinterCommandSet printer, PairedPrinter pairedPrinter) {
        this.printer = printer;
        this.pairedPrinter = pairedPrinter;
    }

    public void setPrintingCallback(PrintingCallback printingCallback) {
        this.printingCallback = printingCallback;
    }

    public void print(ArrayList<Printable> printables) {
        PrintingCallback callback = printingCallback;
        if (callback != null) callback.connectingWithPrinter();
        PrinterDevice device = pairedPrinter == null ? null : PrinterDevice.find(pairedPrinter.getAddress());
        if (device == null || !device.connect()) {
            if (callback != null) callback.connectionFailed("Cannot connect to the printer");
            return;
        }
        try {
            device.write(printer.getInitializeCommand());
            for (Printable printable : printables) {
                for (byte[] bytes : printable.getPrintableByteArray(printer)) {
                    device.write(bytes);
                }
            }
            if (callback != null) callback.printingOrderSentSuccessfully();
        } catch (IOException e) {
            if (callback != null) callback.onError(e.getMessage());
        } finally {
            device.disconnect();
        }
        if (callback != null) callback.onDeviceDisconnected("Disconnected from " + device.name);
    }
}
