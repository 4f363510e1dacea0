// Stand-in for the Printooth Bluetooth printing library (com.github.mazenrashed:Printooth, not
// served here): a replacement written for this build from its callers. Keeps the paired printer
// (in shared preferences) and hands out Printing connections to it. Bytes are built by the
// project's own command set, dhq__.printer.PrinterCommands, unless another one is given.
package com.mazenrashed.printooth;

import android.content.Context;
import android.content.SharedPreferences;

import com.mazenrashed.printooth.data.PairedPrinter;
import com.mazenrashed.printooth.utilities.Printing;

import dhq__.printer.PrinterCommandSet;
import dhq__.printer.PrinterCommands;

public final class Printooth {

    private static SharedPreferences store;

    private Printooth() {
    }

    public static void init(Context context) {
        store = context.getApplicationContext().getSharedPreferences("printooth", Context.MODE_PRIVATE);
    }

    private static SharedPreferences store() {
        if (store == null) {
            throw new IllegalStateException("Printooth.init(Context) was not called");
        }
        return store;
    }

    public static void setPrinter(String name, String address) {
        store().edit().putString("name", name).putString("address", address).apply();
    }

    public static boolean hasPairedPrinter() {
        return store().contains("address");
    }

    /** The paired printer, or null when there is none. */
    public static PairedPrinter getPairedPrinter() {
        if (!hasPairedPrinter()) {
            return null;
        }
        return new PairedPrinter(store().getString("name", null), store().getString("address", null));
    }

    public static void removeCurrentPrinter() {
        store().edit().remove("name").remove("address").apply();
    }

    public static Printing printer() {
        return printer(new PrinterCommands());
    }

    public static Printing printer(PrinterCommandSet printer) {
        return new Printing(printer, getPairedPrinter());
    }
}
