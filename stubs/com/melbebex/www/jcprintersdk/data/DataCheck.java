// Stand-in for the printer SDK's data checks.
package com.melbebex.www.jcprintersdk.data;

import java.util.Arrays;

public class DataCheck {
    /** Whether part occurs in data as one run of bytes. */
    public static boolean isContainData(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(data, i, i + part.length, part, 0, part.length)) {
                return true;
            }
        }
        return false;
    }
}
