package com.velrotor.jcprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import devices.LabelPrinter;
import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The JC-Printer module as the host calls it, against the label printer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JCPrinterModuleTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    static final String EPC = "0102030405060708090A0B0C";

    JCPrinterModule module = new JCPrinterModule();
    Js events = new Js();
    Js print = new Js();
    LabelPrinter printer;

    /** A JS callback that keeps what it got as "type:data", or the bare value. */
    static class Js implements UniJSCallback {
        final List<String> got = new CopyOnWriteArrayList<>();

        public void invoke(Object data) {
            got.add(data instanceof JSONObject ? ((JSONObject) data).getString("type") + ":" + text(((JSONObject) data).get("data")) : text(data));
        }

        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }

        static String text(Object data) {
            return data instanceof Map ? new TreeMap<>((Map<?, ?>) data).toString() : String.valueOf(data);
        }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        new JCPrinterAppProxy().onCreate(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        module.mUniSDKInstance = module.mWXSDKInstance = new UniSDKInstance(activity);
        module.setCallback(events);
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        printer = new LabelPrinter(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        printer.start();
    }

    @After
    public void tearDown() throws Exception {
        module.close();
        awaitWorker();
    }

    /** The print worker outlives a test: waits until it has no page left to print. */
    static void awaitWorker() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            while (thread.getName().equals("print-worker") && thread.getState() != Thread.State.WAITING) {
                Thread.sleep(20);
            }
        }
    }

    static JSONObject obj(Object... keyValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            object.put((String) keyValues[i], keyValues[i + 1]);
        }
        return object;
    }

    static JSONObject info(int width, int height, int copies, String epc) {
        return obj("printerImageProcessingInfo", obj("orientation", 0, "printQuantity", copies, "width", width, "height", height, "epc", epc));
    }

    /** Runs the main looper (fake clock) while the worker and the printer run, until js got entry. */
    static void until(Js js, String entry) throws InterruptedException {
        for (int i = 0; i < 300 && !js.got.contains(entry); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        if (!js.got.contains(entry)) {
            fail("no " + entry + " in " + js.got);
        }
    }

    void connect() throws InterruptedException {
        Js code = new Js();
        module.openPrinterByAddress(ADDRESS, code);
        until(code, "0");
    }

    /** Connects, starts a job of the given copies and commits one drawn label with them all. */
    void printOneLabel(int copies) throws InterruptedException {
        connect();
        module.startJob(obj("totalQuantityOfPrints", copies), print);
        label("A");
        module.commitJob(obj("onePageNumbers", copies));
    }

    void label(String text) {
        module.drawEmptyLabel(obj("width", 40.9f, "height", 30));
        module.drawLabelText(obj("x", 2, "y", 2, "value", text, "fontSize", 3.5f));
    }

    @Test
    public void hookReadiesSdkAndRegistersBluetoothModule() {
        assertNotNull(JCPrinterManager.getInstance().getPrintApi());
        assertEquals(JCBluetoothModule.class, UniSDKEngine.getModuleClass("JC-Bluetooth"));
    }

    @Test
    public void opensAndClosesWithEvents() throws Exception {
        Js code = new Js();
        module.openPrinterByAddress("not an address", code);
        until(code, "-1");
        Js opened = new Js();
        module.openPrinter(obj("address", ADDRESS), opened);
        until(opened, "true");
        until(events, "onConnectSuccess:" + ADDRESS);
        assertTrue(module.isConnected());
        assertEquals(0, module.isConnection());

        module.closePrinter();
        until(events, "onDisConnect:null");
        assertFalse(module.isConnected());
        assertEquals(-1, module.isConnection());
        // A closed socket does not connect again.
        Js again = new Js();
        module.openPrinter(obj("address", ADDRESS), again);
        until(again, "false");
    }

    @Test
    public void drawnLabelComesBackFromGenerateLabelJson() throws Exception {
        File png = File.createTempFile("logo", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        module.initImageProcessingDefault("", "");
        label("Hello");
        module.drawLabelBarCode(obj("x", 1, "y", 10, "value", "12345", "codeType", 20));
        module.drawLabelQrCode(obj("x", 25, "y", 10, "value", "https://example.com"));
        module.drawLabelGraph(obj("x", 0, "y", 0, "graphType", 3, "dashwidth", Arrays.asList(1, 2)));
        module.drawLabelImage(obj("imageData", "AAAA", "x", 30, "y", 1));
        module.drawLabelImage(obj("imagePath", png.getPath(), "x", 30, "y", 15));
        module.drawLabelLine(obj("x", 0, "y", 28, "width", 40, "height", 0.5f, "dashWidth", Arrays.asList(2, 1)));
        Js json = new Js();
        module.generateLabelJson(json);

        JSONObject label = JSON.parseObject(json.got.get(0));
        assertEquals(40.9, label.getDoubleValue("width"), 0.001);
        assertEquals(30, label.getIntValue("height"));
        JSONArray elements = label.getJSONArray("elements");
        List<String> types = new ArrayList<>();
        for (int i = 0; i < elements.size(); i++) {
            types.add(elements.getJSONObject(i).getString("type"));
        }
        assertEquals(Arrays.asList("text", "barCode", "qrCode", "graph", "image", "image", "line"), types);
        assertEquals("Hello", elements.getJSONObject(0).getString("value"));
        assertEquals(3.5, elements.getJSONObject(0).getDoubleValue("fontSize"), 0.001);
        assertEquals("12345", elements.getJSONObject(1).getString("value"));
        assertEquals("[1.0,2.0]", elements.getJSONObject(3).getString("dashWidth"));
        assertEquals("AAAA", elements.getJSONObject(4).getString("imageData"));
        assertFalse(elements.getJSONObject(5).getString("imageData").isEmpty());
        assertEquals("[2.0,1.0]", elements.getJSONObject(6).getString("dashWidth"));
    }

    @Test
    public void printsTwoLabelsWithTheirCounts() throws Exception {
        connect();
        module.startJob(obj("density", 3, "paperType", 1, "totalQuantityOfPrints", 4), print);
        for (String text : new String[]{"A", "B"}) {
            label(text);
            module.commitJob(obj("onePageNumbers", 2));
        }
        until(print, "onPrintCompleted:4");
        Js ended = new Js();
        module.endJob(ended);
        until(print, "onEndJob:true");

        assertEquals(Arrays.asList("onDrawStart:0", "onPrintProgress:1", "onPrintProgress:2", "onDrawStart:1",
                "onPrintProgress:3", "onPrintProgress:4", "onPrintCompleted:4", "onEndJob:true"), print.got);
        assertEquals("[true]", ended.got.toString());
        assertEquals("[472x354x2, 472x354x2]", pages());
    }

    @Test
    public void shorterLastPageIsDrawnAndCounted() throws Exception {
        // 5 copies at 2 a page: the third page, drawn on its onDrawStart, holds the last copy.
        connect();
        module.startJob(obj("totalQuantityOfPrints", 5), print);
        for (int copies : new int[]{2, 2}) {
            label("A");
            module.commitJob(obj("onePageNumbers", copies));
        }
        until(print, "onDrawStart:2");
        label("A");
        module.commitJob(obj("onePageNumbers", 1));
        until(print, "onPrintCompleted:5");
        module.endJob(null);
        until(print, "onEndJob:true");

        assertEquals(Arrays.asList("onDrawStart:0", "onPrintProgress:1", "onPrintProgress:2", "onDrawStart:1",
                "onPrintProgress:3", "onPrintProgress:4", "onDrawStart:2", "onPrintProgress:5", "onPrintCompleted:5",
                "onEndJob:true"), print.got);
        assertEquals("[472x354x2, 472x354x2, 472x354x1]", pages());
    }

    @Test
    public void cancelJobStopsThePrinter() throws Exception {
        printer.copyMillis = 500;
        printOneLabel(3);
        until(print, "onPrintProgress:1");
        Js cancelled = new Js();
        module.cancelJob(cancelled);
        until(print, "onEndJob:true");
        Thread.sleep(1200);

        assertEquals("[true]", cancelled.got.toString());
        assertFalse(print.got.contains("onPrintProgress:3"));
        assertFalse(print.got.contains("onPrintCompleted:3"));
    }

    @Test
    public void printerFaultReachesOnPrintErrorThenOnError() throws Exception {
        printer.fault = 3;
        printOneLabel(1);
        until(print, "onError:{errorCode=768, printState=4}");
        module.cancelJob(null);
        until(print, "onEndJob:true");

        assertEquals(Arrays.asList("onDrawStart:0", "onPrintError:{errorCode=768, printState=4}",
                "onError:{errorCode=768, printState=4}", "onEndJob:true"), print.got);
        assertEquals(0, printer.pages.size());
    }

    @Test
    public void commitJobChoosesDataAndInfoAndClampsOnePageNumbers() throws Exception {
        printer.printerType = 2050;
        connect();
        module.startJob(obj("totalQuantityOfPrints", 3, "enableFullCallback", true), print);
        // printData with printerInfo (its epc is written to the tag, as the RFID type asks).
        module.commitJob(obj("printData", "{}", "printerInfo", info(50, 20, 1, EPC)));
        // printDataList with printerInfoList, one info per label; a page wider than the head is cut.
        module.commitJob(obj("printDataList", Arrays.asList("{}", "{}"), "printerInfoList",
                Arrays.asList(info(80, 15, 1, ""), info(20, 10, 2, ""))));
        // The drawn label, its size from drawEmptyLabel, onePageNumbers clamped to 1..3.
        label("A");
        module.commitJob(obj("onePageNumbers", 5));
        module.commitJob(obj("onePageNumbers", 0));
        for (int i = 0; i < 300 && printer.pages.size() < 5; i++) {
            Thread.sleep(20);
        }
        awaitWorker();
        module.endJob(null);
        until(print, "onEndJob:true");
        // The raw calls: a job with the given label and info as they are.
        print.got.clear();
        module.startPrintJob(3, 1, 1);
        module.commitData(Arrays.asList("{}"), Arrays.asList(info(25, 25, 2, "").toJSONString()));
        until(print, "onPrintProgress:2");
        module.endJob(null);

        assertEquals("[591x236x1, 856x177x1, 236x118x2, 472x354x3, 472x354x1, 295x295x2]", pages());
        assertTrue(events.got.toString(), events.got.toString().contains("rfid=" + EPC));
    }

    @Test
    public void heartbeatReportsPrinterStateChangesAndSilence() throws Exception {
        printer.battery = 3;
        connect();
        until(events, "onPrinterIsFree:1");
        printer.paper = 1;
        until(events, "onPaperStatus:1");
        printer.firmwareError = 1;
        until(events, "onFirmErrors:null");
        printer.silent = true;
        until(events, "onHeartDisConnect:null");

        // Each value once at first, then only the one that changed; then the firmware fault at each
        // answer until the printer falls silent.
        List<String> got = events.got;
        assertEquals(Arrays.asList("onConnectSuccess:" + ADDRESS, "onElectricityChange:3", "onCoverStatus:0", "onPaperStatus:0",
                "onRfidReadStatus:0", "onPrinterIsFree:1", "onPaperStatus:1"), got.subList(0, 7));
        assertTrue(got.subList(7, got.size() - 1).stream().allMatch("onFirmErrors:null"::equals));
        assertEquals("onHeartDisConnect:null", got.get(got.size() - 1));
    }

    String pages() {
        List<String> sizes = new ArrayList<>();
        for (int[] page : printer.pages) {
            sizes.add(page[0] + "x" + page[1] + "x" + page[2]);
        }
        return sizes.toString();
    }
}
