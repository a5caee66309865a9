// Stand-in for the printer SDK's printer description: the connected printer's type and its errors.
package com.melbebex.www.jcprintersdk.printer;

public class JCPrinter {
    /** The type code the printer reports at the start of a job; 2050 and 2052 write RFID tags. */
    public static volatile int printerType;

    public static class PrinterException extends RuntimeException {
        public final int code;

        public PrinterException(int code) {
            super("printer error " + code);
            this.code = code;
        }
    }
}
