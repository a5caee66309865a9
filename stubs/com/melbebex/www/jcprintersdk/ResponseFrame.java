// Stand-in for the printer SDK's reply frame: one packet's command word and data.
package com.melbebex.www.jcprintersdk;

import com.melbebex.www.jcprintersdk.data.NiimbotSppPacket;

public class ResponseFrame {
    public final byte command;
    public final byte[] data;

    public ResponseFrame(byte command, byte[] data) {
        this.command = command;
        this.data = data;
    }

    /** Every whole packet in the bytes, in order. */
    public static ResponseFrame[] parse(byte[] bytes) {
        return NiimbotSppPacket.parse(bytes);
    }
}
