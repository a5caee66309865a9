// Stand-in for the printer SDK's entry point: the printer's Bluetooth SPP connection, the label
// built by the draw calls, the print job, run by B32PrintTask on one worker thread, and the heartbeat
// that reports the printer's state while it is idle.
package com.melbebex.www.jcprintersdk;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.data.NiimbotSppPacket;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

public class JCPrintApi {
    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static JCPrintApi instance;

    private Callback callback;
    private BluetoothAdapter adapter;
    private BluetoothSocket socket;
    private JSONObject label;
    private int totalQuantityOfPrints = 1;
    private int pageCount = 0;
    private Thread worker;
    private Thread heartbeat;

    /** The one instance; its connection events go to the latest callback. */
    public static synchronized JCPrintApi getInstance(Callback callback) {
        if (instance == null) {
            instance = new JCPrintApi();
        }
        instance.callback = callback;
        return instance;
    }

    public void init(Application application) {
        adapter = application.getSystemService(BluetoothManager.class).getAdapter();
    }

    /** Nothing to load: pages are not rendered here (see BasePrintTask.parseResponse). */
    public void initImageProcessingDefault(String imageProcessDefaultPath, String imageProcessAlgLicenPath) {
    }

    /** 0 when the SPP socket to the address is connected, -1 otherwise. */
    public int openPrinterByAddress(String address) {
        try {
            BluetoothSocket connecting = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP);
            connecting.connect();
            startHeartbeat(connecting.getInputStream(), connecting.getOutputStream());
            socket = connecting;
        } catch (IOException | IllegalArgumentException e) {
            return -1;
        }
        callback.onConnectSuccess(address);
        return 0;
    }

    /** 0 when connected, -1 otherwise. */
    public int isConnection() {
        return socket != null && socket.isConnected() ? 0 : -1;
    }

    public void close() {
        if (socket == null) {
            return;
        }
        heartbeat.interrupt();
        try {
            socket.close();
        } catch (IOException e) {
            // closed either way
        }
        socket = null;
        callback.onDisConnect();
    }

    /**
     * About once a second while no page is being printed (printState 0), one state request: the
     * first answer reports each of the five values, later ones each value that changed, and a set
     * firmware-error flag gives onFirmErrors. No answer, or a failed link, gives onHeartDisConnect
     * and ends it; close ends it quietly.
     */
    private void startHeartbeat(final InputStream in, final OutputStream out) {
        if (heartbeat != null) {
            heartbeat.interrupt();
        }
        final B32PrintTask task = B32PrintTask.getInstance();
        heartbeat = new Thread(() -> {
            byte[] last = null;
            try {
                while (true) {
                    Thread.sleep(1000);
                    byte[] state = null;
                    synchronized (task.lock) {
                        if (task.printState.get() != 0) {
                            continue;
                        }
                        for (NiimbotSppPacket packet : DataSend.sendRequest(10, out, in, PrintConstants.HEARTBEAT)) {
                            if (packet.getCommandWord() == PrintConstants.HEARTBEAT + 1 && packet.getData().length == 6) {
                                state = packet.getData();
                            }
                        }
                    }
                    if (state == null) {
                        throw new IOException("no heartbeat answer");
                    }
                    for (int i = 0; i < 5; i++) {
                        if (last == null || last[i] != state[i]) {
                            reportState(i, ByteUtil.byte2int(state[i]));
                        }
                    }
                    if (state[5] != 0) {
                        callback.onFirmErrors();
                    }
                    last = state;
                }
            } catch (InterruptedException e) {
                // closed
            } catch (IOException e) {
                if (!Thread.currentThread().isInterrupted()) {
                    callback.onHeartDisConnect();
                }
            }
        }, "printer-heartbeat");
        heartbeat.setDaemon(true);
        heartbeat.start();
    }

    private void reportState(int index, int value) {
        switch (index) {
            case 0:
                callback.onElectricityChange(value);
                break;
            case 1:
                callback.onCoverStatus(value);
                break;
            case 2:
                callback.onPaperStatus(value);
                break;
            case 3:
                callback.onRfidReadStatus(value);
                break;
            default:
                callback.onPrinterIsFree(value);
        }
    }

    /** Starts a new label; the draw calls add its elements. Sizes are in mm. */
    public void drawEmptyLabel(float width, float height, int rotate, String fontDir) {
        label = new JSONObject(true);
        label.put("width", width);
        label.put("height", height);
        label.put("rotate", rotate);
        label.put("fontDir", fontDir);
        label.put("elements", new JSONArray());
    }

    public void drawLabelText(float x, float y, float width, float height, String value, String fontFamily, float fontSize,
                              int rotate, int textAlignHorizontal, int textAlignVertical, int lineModel,
                              float letterSpace, float lineSpace, boolean[] fontStyles) {
        draw("text", x, y, width, height, rotate, "value", value, "fontFamily", fontFamily, "fontSize", fontSize,
                "textAlignHorizontal", textAlignHorizontal, "textAlignVertical", textAlignVertical,
                "lineModel", lineModel, "letterSpace", letterSpace, "lineSpace", lineSpace, "fontStyles", fontStyles);
    }

    public void drawLabelBarCode(float x, float y, float width, float height, int codeType, String value, float fontSize,
                                 int rotate, int textHeight, int textPosition) {
        draw("barCode", x, y, width, height, rotate, "codeType", codeType, "value", value, "fontSize", fontSize,
                "textHeight", textHeight, "textPosition", textPosition);
    }

    public void drawLabelQrCode(float x, float y, float width, float height, String value, int codeType, int rotate) {
        draw("qrCode", x, y, width, height, rotate, "value", value, "codeType", codeType);
    }

    public void drawLabelGraph(float x, float y, float width, float height, int graphType, int rotate, float cornerRadius,
                               float lineWidth, int lineType, float[] dashWidth) {
        draw("graph", x, y, width, height, rotate, "graphType", graphType, "cornerRadius", cornerRadius,
                "lineWidth", lineWidth, "lineType", lineType, "dashWidth", dashWidth);
    }

    public void drawLabelImage(String imageData, float x, float y, float width, float height, int rotate,
                               int imageProcessingType, float imageProcessingValue) {
        draw("image", x, y, width, height, rotate, "imageData", imageData,
                "imageProcessingType", imageProcessingType, "imageProcessingValue", imageProcessingValue);
    }

    public void drawLabelLine(float x, float y, float width, float height, int rotate, int lineType, float[] dashWidth) {
        draw("line", x, y, width, height, rotate, "lineType", lineType, "dashWidth", dashWidth);
    }

    private void draw(String type, float x, float y, float width, float height, int rotate, Object... fields) {
        JSONObject element = new JSONObject(true);
        element.put("type", type);
        element.put("x", x);
        element.put("y", y);
        element.put("width", width);
        element.put("height", height);
        element.put("rotate", rotate);
        for (int i = 0; i < fields.length; i += 2) {
            element.put((String) fields[i], fields[i + 1]);
        }
        label.getJSONArray("elements").add(element);
    }

    /** The label built since the last drawEmptyLabel, as UTF-8 JSON. */
    public byte[] generateLabelJson() {
        return JSON.toJSONBytes(label);
    }

    public void setTotalQuantityOfPrints(int totalQuantityOfPrints) {
        this.totalQuantityOfPrints = totalQuantityOfPrints;
    }

    /** Asks the printer its type, then starts the job on the socket; the job asks for page 1. */
    public void startPrintJob(int density, int materialType, int printMode, PrintCallback printCallback) {
        B32PrintTask task = B32PrintTask.getInstance();
        InputStream in;
        OutputStream out;
        try {
            in = socket.getInputStream();
            out = socket.getOutputStream();
            for (NiimbotSppPacket packet : DataSend.sendRequest(10, out, in, PrintConstants.PRINTER_TYPE)) {
                if (packet.getCommandWord() == PrintConstants.PRINTER_TYPE + 1) {
                    JCPrinter.printerType = (ByteUtil.byte2int(packet.getData()[0]) << 8) + ByteUtil.byte2int(packet.getData()[1]);
                }
            }
        } catch (IOException e) {
            printCallback.onError(5632);
            return;
        }
        task.sendCallback = callback;
        task.jobSettings = new byte[]{(byte) density, (byte) materialType, (byte) printMode,
                (byte) (totalQuantityOfPrints >> 8), (byte) totalQuantityOfPrints};
        pageCount = 0;
        task.startJob(printCallback, in, out);
    }

    /**
     * Queues each label as a page, with printerInfo i (the last one for labels beyond the list):
     * its size, orientation, printQuantity copies and epc tag.
     */
    public void commitData(List<String> labels, List<String> printerInfos) {
        final B32PrintTask task = B32PrintTask.getInstance();
        for (int i = 0; i < labels.size(); i++) {
            JSONObject page = JSON.parseObject(labels.get(i));
            page.putAll(JSON.parseObject(printerInfos.get(Math.min(i, printerInfos.size() - 1))));
            JSONObject info = page.getJSONObject("printerImageProcessingInfo");
            PageData pageData = task.parseResponse(JSON.toJSONBytes(page), pageCount++, info.getIntValue("printQuantity"), false, false);
            final PrintItem item = new PrintItem(pageData, ByteUtil.hexToBytes(info.getString("epc")));
            task.pendingTasks.add(new B32PrintTask.PrintWorker("page " + pageCount) {
                @Override
                public void run() {
                    task.printItem(item);
                }
            });
        }
        if (worker == null) {
            worker = new Thread(() -> {
                while (true) {
                    try {
                        task.pendingTasks.take().run();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "print-worker");
            worker.setDaemon(true);
            worker.start();
        }
    }

    public boolean endJob() {
        return B32PrintTask.getInstance().finishJob(false);
    }

    public boolean cancelJob() {
        return B32PrintTask.getInstance().finishJob(true);
    }
}
