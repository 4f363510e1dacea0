// Stand-in for a Bluetooth thermal printer and its link, written for this build: no device is
// rebuilt. There is one such printer nearby; it records every byte a print job sends it (read
// them with getReceivedBytes), and it can be switched off to make connecting fail.
package com.mazenrashed.printooth.data;

import java.io.ByteArrayOutputStream;

public class PrinterDevice {

    private static final PrinterDevice NEARBY = new PrinterDevice("Stand-in printer", "00:11:22:33:44:55");

    public final String name;
    public final String address;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private boolean available = true;
    private boolean connected;

    private PrinterDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** The printer that scanning finds. */
    public static PrinterDevice nearby() {
        return NEARBY;
    }

    /** The printer with the given address, or null when none is in reach. */
    public static PrinterDevice find(String address) {
        return NEARBY.available && NEARBY.address.equals(address) ? NEARBY : null;
    }

    public synchronized void setAvailable(boolean available) {
        this.available = available;
    }

    public synchronized boolean isAvailable() {
        return available;
    }

    public synchronized boolean connect() {
        connected = available;
        return connected;
    }

    public synchronized void write(byte[] bytes) throws java.io.IOException {
        if (!connected) {
            throw new java.io.IOException("Not connected to " + name);
        }
        received.write(bytes);
    }

    public synchronized void disconnect() {
        connected = false;
    }

    public synchronized byte[] getReceivedBytes() {
        return received.toByteArray();
    }

    public synchronized void clearReceivedBytes() {
        received.reset();
    }
}
