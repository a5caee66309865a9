// Stand-in for the printer SDK's byte helpers.
package com.melbebex.www.jcprintersdk.util;

public class ByteUtil {
    public static int byte2int(byte b) {
        return b & 0xFF;
    }

    public static String toHexLog(byte[] bytes) {
        return hex(bytes, " ");
    }

    /** The tag's bytes as hex text, the form of the epc in printerInfo. */
    public static String convertRFIDBytesToString(byte[] bytes) {
        return hex(bytes, "");
    }

    /** Hex text (an epc) as bytes; null gives none. */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex == null ? 0 : hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String hex(byte[] bytes, String separator) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(text.length() > 0 ? separator : "").append(String.format("%02X", b));
        }
        return text.toString();
    }
}
