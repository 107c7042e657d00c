// Stand-in for the usb-serial-for-android library (not served): the members the project calls,
// written from its callers. One serial port of a USB device.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;
import java.util.EnumSet;

public interface UsbSerialPort {
    // Modem control lines a port may support
    enum ControlLine { RTS, CTS, DTR, DSR, CD, RI }

    UsbSerialDriver getDriver();

    void open(UsbDeviceConnection connection) throws IOException;

    void close() throws IOException;

    // Returns the number of bytes read, 0 when none came within the timeout (0 waits for data)
    int read(byte[] dest, int timeout) throws IOException;

    // Writes all of src or throws
    void write(byte[] src, int timeout) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    EnumSet<ControlLine> getSupportedControlLines() throws IOException;
}
