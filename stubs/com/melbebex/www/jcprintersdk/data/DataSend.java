// Stand-in for the printer SDK's sending side: packets written to the printer's socket, and the
// packets it sends back.
package com.melbebex.www.jcprintersdk.data;

import com.melbebex.www.jcprintersdk.PrintConstants;
import com.melbebex.www.jcprintersdk.callback.Callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataSend {
    // One exchange with the printer at a time, so a reply is read by the request that asked.
    private static final Object EXCHANGE = new Object();

    public static void send(OutputStream out, NiimbotSppPacket packet) throws IOException {
        out.write(packet.toBytes());
        out.flush();
    }

    /**
     * Sends a request and returns what comes back within timeout tenths of a second: it waits for
     * the first whole packet, then takes whatever else has arrived with it.
     */
    public static NiimbotSppPacket[] sendRequest(int timeout, OutputStream out, InputStream in, byte command, byte... data) throws IOException {
        synchronized (EXCHANGE) {
            send(out, new NiimbotSppPacket(command, data));
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            NiimbotSppPacket[] packets = new NiimbotSppPacket[0];
            for (int tick = 0; tick < timeout * 10 && (packets.length == 0 || in.available() > 0); tick++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                byte[] chunk = new byte[in.available()];
                received.write(chunk, 0, in.read(chunk));
                packets = NiimbotSppPacket.parse(received.toByteArray());
            }
            return packets;
        }
    }

    /** Reads what has arrived, at most buffer's length, without waiting; returns the count. */
    public static int readData(InputStream in, byte[] buffer) throws IOException {
        synchronized (EXCHANGE) {
            return in.read(buffer, 0, Math.min(buffer.length, in.available()));
        }
    }

    /**
     * A request that the printer answers with the next command word: 0 when it agrees, -1 when it
     * refuses, -3 when no answer comes. A failed write or read means the link is gone.
     */
    public static int sendCommand(byte command, byte[] data, OutputStream out, InputStream in, Callback callback) throws IOException {
        try {
            for (NiimbotSppPacket packet : sendRequest(10, out, in, command, data)) {
                if (packet.getCommandWord() == (byte) (command + 1)) {
                    return packet.getData()[0] == 1 ? 0 : -1;
                }
            }
            return -3;
        } catch (IOException e) {
            callback.onDisConnect();
            throw e;
        }
    }

    public static int sendPageSize(int height, int width, OutputStream out, InputStream in, Callback callback) {
        byte[] size = {(byte) (height >> 8), (byte) height, (byte) (width >> 8), (byte) width};
        try {
            return sendCommand(PrintConstants.PAGE_SIZE, size, out, in, callback);
        } catch (IOException e) {
            return -3;
        }
    }

    public static int sendWriteRFID(byte[] rfid, OutputStream out, InputStream in, Callback callback) throws IOException {
        return sendCommand(PrintConstants.WRITE_RFID, rfid, out, in, callback);
    }
}
