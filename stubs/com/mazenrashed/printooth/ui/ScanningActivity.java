// Stand-in for Printooth's printer scanning screen (not served here), written for this build: no
// Bluetooth scan is rebuilt. It pairs with the stand-in printer nearby (data.PrinterDevice) and
// answers RESULT_OK, or RESULT_CANCELED when that printer is switched off.
package com.mazenrashed.printooth.ui;

import android.app.Activity;
import android.os.Bundle;

import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.data.PrinterDevice;

public class ScanningActivity extends Activity {

    /** The request code callers start this screen with. */
    public static final int SCANNING_FOR_PRINTER = 115;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrinterDevice device = PrinterDevice.nearby();
        if (device.isAvailable()) {
            Printooth.setPrinter(device.name, device.address);
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
