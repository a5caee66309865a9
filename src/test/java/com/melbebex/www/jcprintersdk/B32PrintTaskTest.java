package com.melbebex.www.jcprintersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.melbebex.www.jcprintersdk.data.NiimbotSppPacket;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B32PrintTask's rules for the frames the printer sends. */
@RunWith(RobolectricTestRunner.class)
public class B32PrintTaskTest {
    B32PrintTask task = new B32PrintTask();

    static byte[] frames(int[]... packets) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(7); // noise before the first packet
        for (int[] packet : packets) {
            byte[] data = new byte[packet.length - 1];
            for (int i = 1; i < packet.length; i++) {
                data[i - 1] = (byte) packet[i];
            }
            bytes.writeBytes(new NiimbotSppPacket((byte) packet[0], data).toBytes());
        }
        return bytes.toByteArray();
    }

    void item(byte[] rfid) {
        task.currentItem = new PrintItem(new PageData(0, 5, 8, 8, 0, 30, 40), rfid);
    }

    @Test
    public void progressFrames() {
        item(new byte[0]);
        JCPrinter.printerType = 2050;
        // 2 bytes: a big-endian count; the first progress frame counts.
        assertEquals(300, task.parseProgress(frames(new int[]{0xC6, 1}, new int[]{0xE0, 0x01, 0x2C}, new int[]{0xE0, 0, 9})).progress);
        assertEquals("", task.parseProgress(frames(new int[]{0xE0, 0, 2})).rfid);
        // 14 bytes: the count, then 12 RFID bytes.
        B32PrintTask.ProgressResult result = task.parseProgress(frames(new int[]{0xE0, 0, 7, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 0xFF}));
        assertEquals(7, result.progress);
        assertEquals("0102030405060708090A0BFF", result.rfid);
        assertNull(task.parseProgress(frames(new int[]{0xE0, 0, 1, 2}, new int[]{0xC6, 1})));
        // While a tag is to be written on types 2050 and 2052, 2-byte frames do not count.
        item(new byte[]{1});
        assertNull(task.parseProgress(frames(new int[]{0xE0, 0, 1})));
        JCPrinter.printerType = 2052;
        assertNull(task.parseProgress(frames(new int[]{0xE0, 0, 1})));
        assertEquals(3, task.parseProgress(frames(new int[]{0xE0, 0, 3, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12})).progress);
        JCPrinter.printerType = 1;
        assertEquals(1, task.parseProgress(frames(new int[]{0xE0, 0, 1})).progress);
    }

    @Test
    public void faultFrames() {
        for (int code = 1; code <= 8; code++) {
            assertFault(code, code << 8, true);
        }
        assertFault(0x0a, 5120, false);
        assertFault(0x0e, 3328, false);
        assertFault(0x0f, 3072, false);
        // Other codes, and progress frames, are no fault.
        task.printState.set(1);
        task.checkAbnormalResponse(frames(new int[]{0xDB, 0x09}, new int[]{0xDB, 0x10}, new int[]{0xE0, 0, 3}));
        assertEquals(1, task.printState.get());
    }

    void assertFault(int code, int error, boolean abnormal) {
        task.printState.set(1);
        PrintConstants.abnormalError = false;
        try {
            task.checkAbnormalResponse(frames(new int[]{0xE0, 0, 1}, new int[]{0xDB, code}));
            fail("no error for code " + code);
        } catch (JCPrinter.PrinterException e) {
            assertEquals(error, e.code);
            assertEquals(4, task.printState.get());
            assertEquals(abnormal, PrintConstants.abnormalError);
        }
    }
}
