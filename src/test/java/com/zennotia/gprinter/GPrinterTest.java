package com.zennotia.gprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.velrotor.jcprinter.RecordingCallback;
import com.zennotia.gprinter.bt.GPrinterBtModule;
import com.zennotia.gprinter.esc.GPrinterEscModule;
import com.zennotia.gprinter.stub.ReceiptPrinterStandIn;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GPrinterTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    private final GPrinterEscModule esc = new GPrinterEscModule();
    private final RecordingCallback callback = new RecordingCallback();
    private final List<Object> answers = callback.received;

    @After
    public void closePrinter() {
        GPrinterManager.getInstance().close();
    }

    @Test
    public void buildsReceipt() {
        esc.addText("dropped", null);
        esc.addInitializePrinter();
        esc.addSelectJustification(1);
        esc.addText("中A", "");
        esc.addText("é", "UTF-8");
        esc.addPrintAndLineFeed();
        esc.addCODE128(esc.genCode128("1234"));
        esc.addCutPaper();
        assertArrayEquals(bytes(0x1B, '@', 0x1B, 'a', 1, 0xD6, 0xD0, 'A', 0xC3, 0xA9, 0x0A,
                0x1D, 'k', 73, 4, '{', 'C', 12, 34, 0x1D, 'V', 0), esc.getCommand());
    }

    @Test
    public void getCommandOnTheScriptThreadHasTheAddsQueuedOnTheUiThread() {
        // As the host runs them: add methods posted to the UI thread, getCommand on the script thread.
        Handler ui = new Handler(Looper.getMainLooper());
        ui.post(esc::addInitializePrinter);
        ui.post(() -> esc.addText("A", null));
        byte[][] got = new byte[1][];
        Thread script = new Thread(() -> got[0] = esc.getCommand());
        script.start();
        await(() -> !script.isAlive());
        assertArrayEquals(bytes(0x1B, '@', 'A'), got[0]);
    }

    @Test
    public void printsToOpenPrinter() throws Exception {
        GPrinterBtModule bt = new GPrinterBtModule();
        bt.mUniSDKInstance = bt.mWXSDKInstance = new UniSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        bt.openPrinter(ADDRESS, callback);
        await(() -> answers.size() == 1);
        assertEquals(true, answers.get(0));

        ReceiptPrinterStandIn printer = new ReceiptPrinterStandIn(shadowOf(adapter.getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
                .getOutputStreamSink());
        esc.addInitializePrinter();
        esc.addText("Total 9.90", null);
        esc.addPrintAndFeedLines((byte) 3);
        esc.print(callback);
        byte[] sent = esc.getCommand();
        await(() -> answers.size() == 2 && printer.received().length == sent.length);
        assertEquals(0, ((JSONObject) answers.get(1)).get("code"));
        assertArrayEquals(sent, printer.received());
    }

    @Test
    public void printWithoutPrinterAnswersWhy() {
        esc.addInitializePrinter();
        esc.print(callback);
        await(() -> answers.size() == 1);
        JSONObject answer = (JSONObject) answers.get(0);
        assertEquals(-1, answer.get("code"));
        assertEquals("打印机未连接", answer.get("data"));
    }

    @Test
    public void mapsNumbersToCommandBytes() {
        esc.addInitializePrinter();
        esc.addSetCharcterSize(32, 3);
        esc.addSetCharcterSize(3, 8);
        esc.addSelectCodePage(255);
        esc.addSelectCodePage(26);
        esc.addSelectCodePage(27);
        esc.addSelectInternationalCharacterSet(15);
        esc.addSelectPrintModes(1, 1, 1, 1, 1);
        esc.addSelectPrintModes(0, 2, 0, 1, 0);
        esc.addTurnUnderlineModeOnOrOff(2);
        esc.addSelectPrintingPositionForHRICharacters(3);
        esc.RealtimeStatusTransmission(4);
        esc.addGeneratePlus(1, (byte) 2, (byte) 3);
        esc.addSetAbsolutePrintPosition((short) 300);
        assertArrayEquals(bytes(0x1B, '@', 0x1D, '!', 0x22, 0x1D, '!', 0x07, 0x1B, 't', 255, 0x1B, 't', 0,
                0x1B, 't', 27, 0x1B, 'R', 15, 0x1B, '!', 0xB9, 0x1B, '!', 0x20, 0x1B, '-', 2, 0x1D, 'H', 3,
                0x10, 0x04, 4, 0x1B, 'p', 1, 2, 3, 0x1B, '$', 44, 1), esc.getCommand());
    }

    @Test
    public void encodesImagesAndCode128() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(9, 1, Color.BLACK);
        File file = File.createTempFile("img", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        esc.addInitializePrinter();
        esc.addRastBitImageWithMethod(file.getPath(), 10, 2, 0);
        esc.addDownloadNvBitImage(new String[] {file.getPath()});
        esc.addPrintNvBitmap((byte) 1, (byte) 0);
        assertArrayEquals(bytes(0x1B, '@', 0x1D, 'v', '0', 0, 2, 0, 2, 0, 0x80, 0, 0, 0x40,
                0x1C, 'q', 1, 2, 0, 1, 0, 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0x40, 0, 0, 0, 0, 0, 0,
                0x1C, 'p', 1, 0), esc.getCommand());
        assertEquals("{B12a", esc.genCode128("12a"));
        assertEquals("{C\u0001\u0017", esc.genCodeC("0123"));
    }

    private void await(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }
}
