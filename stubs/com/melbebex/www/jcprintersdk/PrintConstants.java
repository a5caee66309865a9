// Stand-in for the printer SDK's constants: the command words of the packet format.
package com.melbebex.www.jcprintersdk;

public class PrintConstants {
    /** Set when the printer reports a fault of codes 1 to 8. */
    public static volatile boolean abnormalError;

    // Requests; the printer answers each with the next command word (request + 1), data[0] 1 for
    // yes and 0 for no, except PRINTER_TYPE (a 16-bit type), HEARTBEAT (6 state bytes) and PRINT_ROW
    // (no answer).
    public static final byte START_PRINT = 0x01;
    public static final byte SET_DIRECTION = 0x13;
    public static final byte PAGE_SIZE = 0x15;
    public static final byte SET_QUANTITY = 0x17;
    public static final byte WRITE_RFID = 0x19;
    public static final byte PRINTER_TYPE = 0x40;
    // The heartbeat: answered with battery level, cover, paper, RFID-read, free and firmware-error.
    public static final byte HEARTBEAT = 0x20;
    public static final byte PRINT_ROW = (byte) 0x85;
    public static final byte CANCEL_PRINT = (byte) 0xCF;
    public static final byte END_PAGE_PRINT = (byte) 0xE3;
    public static final byte END_PRINT = (byte) 0xF3;
    // Sent by the printer unasked: copies printed in the job (2 bytes, then 12 RFID bytes when a
    // tag was written), and a fault (data[0] the fault code).
    public static final byte PROGRESS = (byte) 0xE0;
    public static final byte FAULT = (byte) 0xDB;
}
