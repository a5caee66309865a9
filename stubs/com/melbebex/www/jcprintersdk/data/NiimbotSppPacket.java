// Stand-in for the printer SDK's packet: 0x55 0x55, command word, data length, data, checksum (XOR
// of command word, length and data), 0xAA 0xAA. Requests and replies use the same format.
package com.melbebex.www.jcprintersdk.data;

import com.melbebex.www.jcprintersdk.ResponseFrame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NiimbotSppPacket extends ResponseFrame {

    public NiimbotSppPacket(byte command, byte... data) {
        super(command, data);
    }

    public byte getCommandWord() {
        return command;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] toBytes() {
        byte[] bytes = new byte[data.length + 7];
        bytes[0] = bytes[1] = 0x55;
        bytes[2] = command;
        bytes[3] = (byte) data.length;
        byte checksum = (byte) (command ^ data.length);
        for (int i = 0; i < data.length; i++) {
            bytes[4 + i] = data[i];
            checksum ^= data[i];
        }
        bytes[4 + data.length] = checksum;
        bytes[5 + data.length] = bytes[6 + data.length] = (byte) 0xAA;
        return bytes;
    }

    /** Every whole, well-formed packet in the bytes, in order; other bytes are skipped. */
    public static NiimbotSppPacket[] parse(byte[] bytes) {
        List<NiimbotSppPacket> packets = new ArrayList<>();
        int i = 0;
        while (i + 7 <= bytes.length) {
            int end = i + 7 + (bytes[i + 3] & 0xFF);
            if (bytes[i] == 0x55 && bytes[i + 1] == 0x55 && end <= bytes.length) {
                NiimbotSppPacket packet = new NiimbotSppPacket(bytes[i + 2], Arrays.copyOfRange(bytes, i + 4, end - 3));
                if (Arrays.equals(packet.toBytes(), Arrays.copyOfRange(bytes, i, end))) {
                    packets.add(packet);
                    i = end;
                    continue;
                }
            }
            i++;
        }
        return packets.toArray(new NiimbotSppPacket[0]);
    }
}
