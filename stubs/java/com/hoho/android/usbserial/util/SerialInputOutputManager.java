// Stand-in for the usb-serial-for-android library (not served): the members the project calls,
// written from its callers. Reads a port on its own thread and hands each chunk to a listener.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.util.Arrays;

public class SerialInputOutputManager implements Runnable {
    public interface Listener {
        void onNewData(byte[] data);

        // Called once when reading fails; the manager has stopped by then
        void onRunError(Exception e);
    }

    private static final int BUFFER_SIZE = 4096;

    private final UsbSerialPort port;
    private volatile Listener listener;
    private volatile boolean running;
    private Thread thread;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (thread != null) {
            throw new IllegalStateException("Already started");
        }
        running = true;
        thread = new Thread(this, SerialInputOutputManager.class.getSimpleName());
        thread.start();
    }

    public synchronized void stop() {
        running = false;
        // Wakes a read that waits for data
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void run() {
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            while (running) {
                int length = port.read(buffer, 0);
                Listener current = listener;
                if (length > 0 && current != null) {
                    current.onNewData(Arrays.copyOf(buffer, length));
                }
            }
        } catch (IOException | RuntimeException e) {
            // A read broken off by stop is not an error
            if (running) {
                running = false;
                Listener current = listener;
                if (current != null) {
                    current.onRunError(e);
                }
            }
        }
    }
}
