/*
 * Wraps one TCP connection to a fixed host and port. connect() resolves the host, lets
 * configureSocket adjust a fresh socket, applies no-delay and timeout settings, connects and
 * caches both streams. getInputStream and getOutputStream return those cached streams, which are
 * null before a successful connect. close() releases the streams and then the socket.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import app.logging.Log2;

public class SocketClient {

    public final static String TAG = "a";
    private final String host;
    private final int port;
    /**
     * Always false, so setTcpNoDelay keeps Nagle's algorithm on for this client.
     */
    private final boolean noDelay = false;
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private String resolvedAddress;

    public SocketClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    // Subclasses configure the socket here before it connects.
    protected void configureSocket(Socket socket) throws SocketException {
        throw null;
    }

    /**
     * Each close sits in its own try, so a failure on one stream still lets the others close;
     * errors are logged, never thrown.
     */
    public void close() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log2.info(TAG, "Error closing input stream", e);
            }
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                Log2.info(TAG, "Error closing output stream", e);
            }
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log2.info(TAG, "Error closing socket", e);
            }
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public boolean connect() {
        try {
            final InetSocketAddress socketAddress = new InetSocketAddress(host, port);
            // For an unresolved host getAddress() returns null, so this line throws and connect
            // returns false before any socket is created.
            resolvedAddress = socketAddress.getAddress().getHostAddress();
            socket = new Socket();
            configureSocket(socket);
            socket.setTcpNoDelay(noDelay);
            // A blocking read on the input stream throws SocketTimeoutException after 10 seconds
            // without data; connect below gets the same 10 second limit.
            socket.setSoTimeout(10_000);
            socket.connect(socketAddress, 10_000);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
