// Stand-in for the printer SDK's print task base: a job's state and streams, pages parsed from the
// label, and the steps of printing a page that a printer's task (B32PrintTask) puts together.
package com.melbebex.www.jcprintersdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.data.NiimbotSppPacket;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BasePrintTask {
    public final Object lock = new Object();
    /** 0 idle, 1 printing, 2 paused, 3 cancelled, 4 failed, 5 page done with the job still open. */
    public final AtomicInteger printState = new AtomicInteger(0);
    public InputStream printerInput;
    public OutputStream printerOutput;
    public PrintCallback printCallback;
    public Callback sendCallback;
    /** Sent with the start of printing: density, paper type, print mode, total copies (2 bytes). */
    public byte[] jobSettings = new byte[0];
    public PrintItem currentItem;
    public PageData pageData;

    /** Dots across the print head. */
    public abstract int getPrintWidth();

    /** Dots per mm. */
    public abstract float getPageLength();

    public abstract HashSet<Integer> getIgnoredErrors();

    /** {first row, first dot, dots per row, dots cut on the right} of a page width x height dots. */
    public abstract int[] getTrimRange(int posX, int posY, double width, double height);

    public abstract void printPage();

    public abstract void waitEndAck();

    public abstract boolean waitPrintAck();

    public abstract boolean endJob(OutputStream outputStream, InputStream inputStream, PrintCallback printCallback);

    public abstract boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback printCallback);

    /** Starts a job on the printer's streams and asks for its first page. */
    public void startJob(PrintCallback callback, InputStream inputStream, OutputStream outputStream) {
        printCallback = callback;
        printerInput = inputStream;
        printerOutput = outputStream;
        printState.set(0);
        callback.onBufferFree(1, 1);
    }

    /**
     * A label JSON that holds its printerImageProcessingInfo, made into a page of its size in dots
     * and trimmed to the head. The two flags are for tasks that prepare the page or clear the job
     * state while parsing; this base does neither.
     */
    public PageData parseResponse(byte[] data, int labelIndex, int totalCount, boolean needPrepare, boolean needCleanJobState) {
        JSONObject info = JSON.parseObject(new String(data, StandardCharsets.UTF_8)).getJSONObject("printerImageProcessingInfo");
        int width = mm2Pix(info.getDoubleValue("width"));
        int height = mm2Pix(info.getDoubleValue("height"));
        // Rendering stand-in: the label's elements are not drawn, so the page is blank.
        boolean[] dots = new boolean[width * height];
        int[] trim = getTrimRange(width, 0, width, height);
        PageData page = new PageData(labelIndex, totalCount, trim[2], height - trim[0], info.getIntValue("orientation"),
                info.getDoubleValue("height"), info.getDoubleValue("width"));
        for (int row = 0; row < page.height; row++) {
            System.arraycopy(dots, (row + trim[0]) * width + trim[1], page.dots, row * page.width, page.width);
        }
        return page;
    }

    /** Prints a queued page, then asks for the next one if it was printed. */
    public void printItem(PrintItem item) {
        currentItem = item;
        pageData = item.pageData;
        printPage();
        if (printState.get() == 5) {
            printCallback.onBufferFree(item.pageData.index + 2, 1);
        }
    }

    /** Ends or cancels the job and reports the end. */
    public boolean finishJob(boolean cancel) {
        boolean ended = cancel ? cancelJob(printerOutput, printerInput, printCallback)
                : endJob(printerOutput, printerInput, printCallback);
        printCallback.onCancelJob(ended);
        return ended;
    }

    public int mm2Pix(double mm) {
        return (int) Math.round(mm * getPageLength());
    }

    /** The part of a page widthDots wide that the head prints, in mm. */
    public double getWidthInMm(int widthDots) {
        return Math.min(widthDots, getPrintWidth()) / (double) getPageLength();
    }

    public void notifyProgress(int printed, int total, HashMap<String, Object> params) {
        PrintLog.debug("q1", "notifyProgress", "page " + (pageData.index + 1) + ": " + printed + "/" + total);
        printCallback.onProgress(pageData.index + 1, printed, params);
    }

    public void handleException(JCPrinter.PrinterException e) {
        if (!getIgnoredErrors().contains(e.code)) {
            printCallback.onError(e.code, printState.get());
        }
    }

    public void startPrint() {
        command(PrintConstants.START_PRINT, jobSettings);
    }

    public void setPrintDirection() {
        command(PrintConstants.SET_DIRECTION, (byte) (pageData.rotation / 90));
    }

    public void setPrintQuantity(int quantity) {
        command(PrintConstants.SET_QUANTITY, (byte) (quantity >> 8), (byte) quantity);
    }

    /** Sends the page row by row: row number (2 bytes), then its dots, 8 to a byte, first dot high. */
    public void sendPrintData(PageData page) {
        try {
            for (int row = 0; row < page.height; row++) {
                byte[] line = new byte[2 + (page.width + 7) / 8];
                line[0] = (byte) (row >> 8);
                line[1] = (byte) row;
                for (int x = 0; x < page.width; x++) {
                    if (page.dots[row * page.width + x]) {
                        line[2 + x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                }
                DataSend.send(printerOutput, new NiimbotSppPacket(PrintConstants.PRINT_ROW, line));
            }
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5632);
        }
    }

    private void command(byte command, byte... data) {
        try {
            if (DataSend.sendCommand(command, data, printerOutput, printerInput, sendCallback) == 0) {
                return;
            }
        } catch (IOException e) {
            // reported below
        }
        throw new JCPrinter.PrinterException(5632);
    }
}
