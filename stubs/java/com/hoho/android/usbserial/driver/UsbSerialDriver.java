// Stand-in for the usb-serial-for-android library (not served): the members the project calls,
// written from its callers. A driver is a USB device seen as one or more serial ports.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
