// Stand-in for the printer SDK's packet generator: the packets to look for in what the printer sent.
package com.melbebex.www.jcprintersdk.data;

import com.melbebex.www.jcprintersdk.PrintConstants;

public class DataGenerator {
    /** The printer's fault packet for the code. */
    public static byte[] generateAbnormalResponse(int code) {
        return new NiimbotSppPacket(PrintConstants.FAULT, (byte) code).toBytes();
    }
}
