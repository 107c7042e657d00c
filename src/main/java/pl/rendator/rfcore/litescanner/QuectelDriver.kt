/*
 * Wraps a USB device for the usb-serial library so that its interfaces can be opened as serial
 * ports: the initializer builds one port per interface index, openInt claims that interface and
 * picks its bulk endpoints, and closeInt releases it. Ports offer no control lines and refuse
 * parameter changes.
 */
package pl.rendator.rfcore.litescanner

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import com.hoho.android.usbserial.driver.CommonUsbSerialPort
import com.hoho.android.usbserial.driver.UsbSerialDriver
import com.hoho.android.usbserial.driver.UsbSerialPort
import com.hoho.android.usbserial.driver.UsbSerialPort.ControlLine
import java.io.IOException
import java.util.EnumSet

/**
 * Serial driver exposing every interface of the USB device as a port using its bulk endpoints.
 */
class QuectelDriver constructor(private val device:UsbDevice)  : UsbSerialDriver {
    private val ports = mutableListOf<UsbSerialPort>()

    override fun getDevice(): UsbDevice {
        return device
    }

    override fun getPorts(): MutableList<UsbSerialPort> {
        return ports
    }

    /**
     * Runs after the ports property initializer because it is declared later; a device with zero
     * interfaces yields an empty port list.
     */
    init {
        for (port in 0 until device.interfaceCount){

            ports.add(QuectelSerialPort(device, port))
        }
    }

    inner class QuectelSerialPort constructor(device: UsbDevice?, portNumber: Int) : CommonUsbSerialPort(device, portNumber) {
        private var usbInterface: UsbInterface? = null
        @Throws(IOException::class)
        override fun openInt() {
            usbInterface = mDevice.getInterface(mPortNumber)
            // Claiming with force set to true detaches any kernel driver bound to the interface; a
            // failed claim aborts the open before any endpoints are searched.
            if (mConnection.claimInterface(usbInterface, true)) {
            } else {
                throw IOException("Could not claim interface $mPortNumber")
            }
            for (i in 0 until usbInterface!!.endpointCount) {
                val ep: UsbEndpoint = usbInterface!!.getEndpoint(i)
                if (ep.type == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    // If the interface has several bulk endpoints in one direction, the last one
                    // found wins; non-bulk endpoints such as interrupt ones are skipped.
                    if (ep.direction == UsbConstants.USB_DIR_IN) mReadEndpoint = ep else if (ep.direction == UsbConstants.USB_DIR_OUT) mWriteEndpoint = ep
                }
            }
        }

        override fun closeInt() {
            try { mConnection.releaseInterface(usbInterface) } catch (ignored: java.lang.Exception) { }
        }

        @Throws(IOException::class)
        override fun getSupportedControlLines(): EnumSet<ControlLine>
                = EnumSet.noneOf(ControlLine::class.java)

        @Throws(IOException::class)
        override fun setParameters(baudRate: Int, dataBits: Int, stopBits: Int, parity: Int) {
            throw UnsupportedOperationException()
        }

        override fun getDriver(): UsbSerialDriver {
            return this@QuectelDriver
        }
    }
}
