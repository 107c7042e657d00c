// Stand-in for the usb-serial-for-android library (not served): the members the project calls,
// written from its callers. Which driver serves which vendor and product id.
package com.hoho.android.usbserial.driver;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class ProbeTable {
    private final Map<Pair<Integer, Integer>, Class<? extends UsbSerialDriver>> drivers = new HashMap<>();

    public ProbeTable addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
        drivers.put(Pair.create(vendorId, productId), driverClass);
        return this;
    }

    Class<? extends UsbSerialDriver> findDriver(int vendorId, int productId) {
        return drivers.get(Pair.create(vendorId, productId));
    }
}
