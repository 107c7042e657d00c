// Stand-in for the usb-serial-for-android library (not served): the members the project calls,
// written from its callers. The byte transfer shared by all ports; a driver's port only claims its
// interface and picks the endpoints (openInt/closeInt).
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

public abstract class CommonUsbSerialPort implements UsbSerialPort {
    // Largest single bulk transfer Android accepts
    private static final int MAX_TRANSFER = 16384;

    protected final UsbDevice mDevice;
    protected final int mPortNumber;
    protected UsbDeviceConnection mConnection;
    protected UsbEndpoint mReadEndpoint;
    protected UsbEndpoint mWriteEndpoint;
    private UsbRequest mReadRequest;

    public CommonUsbSerialPort(UsbDevice device, int portNumber) {
        mDevice = device;
        mPortNumber = portNumber;
    }

    protected abstract void openInt() throws IOException;

    protected abstract void closeInt();

    @Override
    public void open(UsbDeviceConnection connection) throws IOException {
        if (mConnection != null) {
            throw new IOException("Already open");
        }
        if (connection == null) {
            throw new IllegalArgumentException("Connection is null");
        }
        mConnection = connection;
        try {
            openInt();
            if (mReadEndpoint == null || mWriteEndpoint == null) {
                throw new IOException("No bulk endpoints on interface " + mPortNumber);
            }
            // Reads go through one request that is ready before anything is written, so the
            // first reply cannot arrive before there is a reader for it.
            mReadRequest = new UsbRequest();
            if (!mReadRequest.initialize(mConnection, mReadEndpoint)) {
                throw new IOException("Cannot initialize read request");
            }
        } catch (Exception e) {
            try {
                close();
            } catch (IOException ignored) {
            }
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException(e);
        }
    }

    @Override
    public void close() throws IOException {
        if (mConnection == null) {
            throw new IOException("Already closed");
        }
        if (mReadRequest != null) {
            mReadRequest.close();
            mReadRequest = null;
        }
        try {
            closeInt();
        } finally {
            mConnection.close();
            mConnection = null;
        }
    }

    @Override
    public int read(byte[] dest, int timeout) throws IOException {
        UsbRequest request = mReadRequest;
        if (mConnection == null || request == null) {
            throw new IOException("Port not open");
        }
        // One request takes at most one packet of the endpoint; the device ends it early with a
        // short packet.
        ByteBuffer buffer = ByteBuffer.wrap(dest, 0, Math.min(dest.length, mReadEndpoint.getMaxPacketSize()));
        if (!request.queue(buffer)) {
            throw new IOException("Read request failed");
        }
        UsbRequest done;
        try {
            done = timeout == 0 ? mConnection.requestWait() : mConnection.requestWait(timeout);
        } catch (TimeoutException e) {
            request.cancel();
            return 0;
        }
        if (done != request) {
            throw new IOException("Read request lost");
        }
        return buffer.position();
    }

    @Override
    public void write(byte[] src, int timeout) throws IOException {
        if (mConnection == null) {
            throw new IOException("Port not open");
        }
        int offset = 0;
        while (offset < src.length) {
            int length = Math.min(src.length - offset, MAX_TRANSFER);
            int written = mConnection.bulkTransfer(mWriteEndpoint, src, offset, length, timeout);
            if (written <= 0) {
                throw new IOException("Error writing " + length + " bytes at offset " + offset);
            }
            offset += written;
        }
    }
}
