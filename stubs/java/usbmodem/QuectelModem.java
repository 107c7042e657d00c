// Stand-in for the Quectel USB modem that the band scanner (app.di.signal.UsbLiteScanner) drives:
// a device, which can't be had here. It describes itself as the USB device Android lists
// (createDevice) and speaks AT commands over a byte stream: it reads what the host writes to its
// serial port, echoes each command line as a modem does, and answers the commands the scanner
// sends: AT, AT+QOPSCFG="scancontrol",<0-3>, AT+QOPS (band scan) and AT+CFUN=1,1 (restart).
// It has no radio: a scan reports the cells put around it with addCell, of the bands configured.
// A test joins it to the connection the app opens, e.g. under Robolectric with the shadow's
// getOutgoingDataStream() and writeIncomingData(byte[]).
package usbmodem;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class QuectelModem {
    public static final int VENDOR_ID = 0x2C7C;
    public static final int PRODUCT_ID = 0x0191;

    // Interfaces 0..3, each a serial port with a bulk endpoint pair; the AT port is interface 2
    private static final int INTERFACE_COUNT = 4;

    // How long a restart keeps the modem deaf before it reports RDY
    private static final long RESTART_MILLIS = 1000;

    // How long to wait before reading again when the host's side of the stream is gone
    private static final long RETRY_MILLIS = 100;

    private static final Pattern CONFIGURE_SCAN =
            Pattern.compile("AT\\+QOPSCFG=\"scancontrol\",([0-3])", Pattern.CASE_INSENSITIVE);

    // The radio access technologies of scan modes 0, 1 and 2; mode 3 scans all of them
    private static final String[] MODE_RATS = {"2G", "3G", "4G"};

    /**
     * A cell the modem can hear. rat is "2G", "3G" or "4G"; channel is its ARFCN, UARFCN or EARFCN;
     * code its BSIC, PSC or PCI; quality its Ec/No or RSRQ in dB (unused for 2G).
     */
    public static final class Cell {
        final String operatorLongName;
        final String operatorShortName;
        final String operatorNumeric;
        final String rat;
        final int channel;
        final int areaCode;
        final int cellId;
        final int code;
        final int strengthDbm;
        final int quality;
        final boolean barred;

        public Cell(String operatorLongName, String operatorShortName, String operatorNumeric,
                String rat, int channel, int areaCode, int cellId, int code, int strengthDbm,
                int quality, boolean barred) {
            this.operatorLongName = operatorLongName;
            this.operatorShortName = operatorShortName;
            this.operatorNumeric = operatorNumeric;
            this.rat = rat;
            this.channel = channel;
            this.areaCode = areaCode;
            this.cellId = cellId;
            this.code = code;
            this.strengthDbm = strengthDbm;
            this.quality = quality;
            this.barred = barred;
        }
    }

    private final List<Cell> cells = new ArrayList<>();
    private volatile int scanMode = 3;
    private Session session;

    public synchronized void addCell(Cell cell) {
        cells.add(cell);
    }

    // The modem as UsbManager lists it
    public UsbDevice createDevice() {
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 250);
        Parcelable[] interfaces = new Parcelable[INTERFACE_COUNT];
        for (int i = 0; i < INTERFACE_COUNT; i++) {
            UsbInterface usbInterface =
                    new UsbInterface(i, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0xff, 0xff);
            // IN packets of one byte: under Robolectric a read request completes only once full,
            // so larger packets would hold back a short reply.
            usbInterface.setEndpoints(new Parcelable[] {
                    new UsbEndpoint(UsbConstants.USB_DIR_IN | (i + 1), UsbConstants.USB_ENDPOINT_XFER_BULK, 1, 0),
                    new UsbEndpoint(UsbConstants.USB_DIR_OUT | (i + 1), UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)
            });
            interfaces[i] = usbInterface;
        }
        configuration.setInterfaces(interfaces);
        IUsbSerialReader serialReader = new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return "0";
            }
        };
        return new UsbDevice.Builder("/dev/bus/usb/001/002", VENDOR_ID, PRODUCT_ID,
                UsbConstants.USB_CLASS_PER_INTERFACE, 0, 0, "Quectel", null, "1.00",
                new UsbConfiguration[] {configuration}, "0", false, false, false, false, false)
                .build(serialReader);
    }

    /**
     * Starts serving a host connection: commands are read from fromHost, echo and replies go to
     * toHost. A session already running is ended.
     */
    public synchronized void attach(InputStream fromHost, Consumer<byte[]> toHost) {
        detach();
        session = new Session(fromHost, toHost);
        session.start();
    }

    public synchronized void detach() {
        if (session != null) {
            session.running = false;
            session.interrupt();
            session = null;
        }
    }

    private final class Session extends Thread {
        private final InputStream fromHost;
        private final Consumer<byte[]> toHost;
        volatile boolean running = true;

        Session(InputStream fromHost, Consumer<byte[]> toHost) {
            super("QuectelModem");
            setDaemon(true);
            this.fromHost = fromHost;
            this.toHost = toHost;
        }

        @Override
        public void run() {
            StringBuilder line = new StringBuilder();
            while (running) {
                int b;
                try {
                    b = fromHost.read();
                } catch (IOException e) {
                    // The host's writing thread may have ended, or its port closed; the next
                    // write of a reopened stream is read again.
                    if (!pause(RETRY_MILLIS)) {
                        return;
                    }
                    continue;
                }
                if (b < 0) {
                    return;
                }
                if (b == '\r') {
                    String command = line.toString();
                    line.setLength(0);
                    // Echo on, as a modem starts
                    send(command + "\r");
                    answer(command.trim());
                } else if (b != '\n') {
                    line.append((char) b);
                }
            }
        }

        private void answer(String command) {
            if (command.isEmpty()) {
                return;
            }
            String upper = command.toUpperCase(Locale.ROOT);
            Matcher configure = CONFIGURE_SCAN.matcher(command);
            if (upper.equals("AT")) {
                send("\r\nOK\r\n");
            } else if (configure.matches()) {
                scanMode = Integer.parseInt(configure.group(1));
                send("\r\nOK\r\n");
            } else if (upper.equals("AT+QOPS")) {
                send(scan() + "\r\nOK\r\n");
            } else if (upper.equals("AT+CFUN=1,1")) {
                send("\r\nOK\r\n");
                restart();
            } else {
                send("\r\nERROR\r\n");
            }
        }

        // While restarting the modem hears nothing; once up it reports RDY.
        private void restart() {
            if (!pause(RESTART_MILLIS)) {
                return;
            }
            try {
                long lost = fromHost.available();
                if (lost > 0) {
                    fromHost.skip(lost);
                }
            } catch (IOException ignored) {
            }
            send("\r\nRDY\r\n");
        }

        private boolean pause(long millis) {
            try {
                Thread.sleep(millis);
                return running;
            } catch (InterruptedException e) {
                return false;
            }
        }

        private void send(String text) {
            try {
                toHost.accept(text.getBytes(StandardCharsets.US_ASCII));
            } catch (RuntimeException e) {
                // Nobody reads the port any more: the reply is lost, as on a closed line.
            }
        }
    }

    // One operator line per operator heard, then a line per cell of the scanned bands
    private String scan() {
        Map<String, List<Cell>> byOperator = new LinkedHashMap<>();
        synchronized (this) {
            for (Cell cell : cells) {
                if (scanMode == 3 || MODE_RATS[scanMode].equals(cell.rat)) {
                    byOperator.computeIfAbsent(cell.operatorNumeric, k -> new ArrayList<>()).add(cell);
                }
            }
        }
        StringBuilder out = new StringBuilder();
        for (List<Cell> operatorCells : byOperator.values()) {
            Cell first = operatorCells.get(0);
            out.append("\r\n+QOPS: \"").append(first.operatorLongName).append("\",\"")
                    .append(first.operatorShortName).append("\",\"")
                    .append(first.operatorNumeric).append("\"");
            int index = 1;
            for (Cell cell : operatorCells) {
                out.append("\r\n").append(index++).append(",\"").append(cell.rat).append("\",")
                        .append(cellFields(cell));
            }
        }
        return out.toString();
    }

    // The fields after the RAT, in the order the scanner's parser reads them for each technology
    private static String cellFields(Cell cell) {
        int barred = cell.barred ? 1 : 0;
        if ("2G".equals(cell.rat)) {
            // RxLev: the strength as dBm above -110
            return cell.channel + "," + cell.areaCode + "," + cell.cellId + "," + cell.code + ","
                    + (cell.strengthDbm + 110) + ",-," + barred;
        }
        return cell.channel + "," + cell.code + "," + cell.areaCode + "," + cell.cellId + ","
                + cell.strengthDbm + "," + cell.quality + "," + barred;
    }
}
