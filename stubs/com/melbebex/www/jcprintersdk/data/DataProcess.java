// Stand-in for the printer SDK's data processing: the printer fault codes the current page ignores.
package com.melbebex.www.jcprintersdk.data;

public class DataProcess {
    private static volatile byte[] ignoredErrors = new byte[0];

    public static void setIgnoredErrors(byte[] errors) {
        ignoredErrors = errors;
    }
}
