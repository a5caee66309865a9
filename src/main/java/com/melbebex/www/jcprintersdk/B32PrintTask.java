/*
 * Runs print jobs for one printer model over a pair of byte streams. printPage sends, under the
 * shared lock, the print direction, an optional RFID write, the page size, the quantity and the
 * page data. It then waits for an end-of-page acknowledgement and polls progress frames until the
 * item finishes or the state moves away from 1. Progress comes either from polling (readProgress,
 * then parseProgress) or from packets met inside the acknowledgement loops (onProgressPacket).
 * Both paths subtract finishedCount, the summed totals of items already completed in the job,
 * before updating currentItem and notifying listeners. cancelJob, endJob and checkAbnormalResponse
 * move the inherited printState; startJob, cancelJob and reset clear the finished tally.
 */
package com.melbebex.www.jcprintersdk;

import android.os.SystemClock;
import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.data.NiimbotSppPacket;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingDeque;

public class B32PrintTask extends BasePrintTask {

    /**
     * Created lazily by getInstance with double-checked locking; being volatile, a thread that
     * reads it outside the synchronized block sees a fully constructed object.
     */
    public static volatile B32PrintTask instance;

    /**
     * Items whose totals are already in finishedCount; HashSet.add returns false for an item
     * already present, so updateFinishedCount adds each item's total at most once.
     */
    public final HashSet<PrintItem> finishedItems = new HashSet<>();
    /**
     * Printer progress is treated as cumulative across the job, so this sum is subtracted from it.
     * Example: a finished first item of 3 plus a reported progress of 5 gives the current item a
     * progress of 2.
     */
    public int finishedCount = 0;

    /**
     * In the code shown here the queue is only cleared: by printPage when sending is refused, and
     * by cancelJob.
     */
    public LinkedBlockingDeque<PrintWorker> pendingTasks = new LinkedBlockingDeque<>();

    public static B32PrintTask getInstance() {
        if (null == instance) {
            synchronized (B32PrintTask.class) {
                if (null == instance) {
                    instance = new B32PrintTask();
                }
            }
        }
        return instance;
    }

    @Override
    public int[] getTrimRange(int posX, int posY, double width, double height) {
        // Asks for a trim start on both sides, based on posY, the truncated width and height, and
        // the fixed print width. The result holds 0, then the start, then the pixel width from
        // posX, then the start again. Zero or negative starts collapse to zeros in the second and
        // fourth slots.
        int start = BitmapFileUtils.getTrimming(
            posY,
            (int) width,
            (int) height,
            BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES,
            getPrintWidth());
        if (start > 0) {
            return new int[]{0, start, mm2Pix(getWidthInMm(posX)), start};
        } else {
            return new int[]{0, 0, mm2Pix(getWidthInMm(posX)), 0};
        }
    }

    /**
     * 解析收到的指令集
     */
    @Override
    public PageData parseResponse(byte[] data, int labelIndex, int totalCount, boolean needPrepare, boolean needCleanJobState) {
        // Whatever the caller passes, needPrepare and needCleanJobState are forced to false for
        // this model.
        return super.parseResponse(data, labelIndex, totalCount, false, false);
    }

    /**
     * 读取并解析机器状态
     */
    public ProgressResult readProgress(boolean continuous) {
        // Blocks in waitPrintQuantityResponse until bytes are available or that wait gives up. It
        // then reads everything available and returns null if nothing arrived. Fault frames are
        // checked before parsing, so an abnormal response throws instead of yielding progress;
        // IOException becomes PrinterException 5632.
        try {
            waitPrintQuantityResponse(0, 0, continuous);
            ProgressResult progressResult = null;
            if (printerInput.available() > 0) {
                byte[] buffer = new byte[printerInput.available()];
                DataSend.readData(printerInput, buffer);
                checkAbnormalResponse(buffer);
                progressResult = parseProgress(buffer);
            }
            return progressResult;
        } catch (IOException e) {
            e.printStackTrace();
            throw new JCPrinter.PrinterException(5632);
        }
    }

    @Override
    public void startJob(final PrintCallback callback, final InputStream inputStream, final OutputStream outputStream) {
        // The finished tally is reset after the base job setup, so progress offsets start from
        // zero for each job.
        super.startJob(callback, inputStream, outputStream);
        this.finishedItems.clear();
        this.finishedCount = 0;
    }

    public void waitProgressResponse(boolean continuous) {
        PrintLog.debug("q1", "waitProgressResponse", "begin isContinue:" + continuous);
        // With no current item, nothing is polled and the state is left unchanged.
        if (currentItem == null) return;
        // An item already complete is counted once and moves the state to 5 without reading from
        // the printer; this is also how a continuous recursion ends after the last progress
        // update.
        if (currentItem.isFinished()) {
            this.updateFinishedCount();
            synchronized (lock) {
                printState.set(5);
            }
            return;
        }

        // Tolerates up to three empty reads; states 3 and 4 stop polling at once. A non-null
        // result is reported once and breaks, so each call sends at most one progress
        // notification.
        int reTryCount = 0;
        while (reTryCount < 3 && printState.get() != 3 && printState.get() != 4) {
            ProgressResult progressResult = readProgress(continuous);
            if (progressResult == null) {
                reTryCount++;
                continue;
            }
            PrintLog.debug("q1", "waitProgressResponse", "progress:" + progressResult.toString());
            currentItem.updateProgress(progressResult.progress - finishedCount);
            PrintLog.debug("q1", "waitProgressResponse", "progress response:" + progressResult.progress +
                    ", task remain quantity:" + currentItem.remainQuantity);
            // Rotation 90 or 270 reports carbonLengthRotated; any other rotation reports
            // carbonLength.
            double carbonUsed = pageData.rotation != 90 && pageData.rotation != 270 ? pageData.carbonLength : pageData.carbonLengthRotated; // 正向打印碳带用量
            final HashMap<String, Object> params = new HashMap<>(1);
            if (!TextUtils.isEmpty(progressResult.rfid)) {
                params.put("rfid", progressResult.rfid);
            }
            params.put("carbonUsed", carbonUsed);
            notifyProgress(currentItem.getPrintedCount(), currentItem.getTotalCount(), params);
            break;
        }

        // In continuous mode the method calls itself while the state stays 1, so each progress
        // update or each set of three empty reads starts another poll.
        if (continuous && printState.get() == 1) {
            waitProgressResponse(true);
        }
    }

    public void updateFinishedCount() {
        if (currentItem != null) {
            // currentItem stays set after being counted, which is why the set guards against
            // adding the same total twice.
            if (finishedItems.add(currentItem)) {
                finishedCount += currentItem.getTotalCount();
            }
        }
        PrintLog.debug("q1", "updateFinishedCount", "finishedPrintCount: " + finishedCount);
    }

    /**
     * The count is a big-endian 16-bit value in the first two data bytes. For example, 0x01 0x2C
     * gives 300. A 14-byte frame also carries 12 RFID bytes after the count. The command is
     * PROGRESS, the same word onProgressPacket filters on.
     */
    public final ProgressResult parseProgress(byte[] data) {
        // Returns the first PROGRESS frame with a 2- or 14-byte payload; other lengths are
        // skipped, and null comes back when nothing matches. currentItem must be non-null whenever
        // a 2-byte frame arrives. Command -58 only produces a log line.
        ProgressResult progressResult = null;
        for (ResponseFrame frame : ResponseFrame.parse(data)) {
            if (frame.command == PrintConstants.PROGRESS && frame.data.length == 2) {
                byte[] rfidData = currentItem.rfidData;
                // For printer types 2050 and 2052, an item carrying RFID data makes a 2-byte frame
                // return null at once, even if later frames in the buffer would match.
                if (rfidData != null && rfidData.length > 0 && (2050 == JCPrinter.printerType || 2052 == JCPrinter.printerType)) {
                    //当前需要写入RFID不关注进度
                    return null;
                } else {
                    // The first data byte is shifted left by 8 and added to the second; the RFID
                    // part is an empty array, so only the 14-byte form carries an RFID string.
                    progressResult = new ProgressResult((ByteUtil.byte2int(frame.data[0]) << 8) + ByteUtil.byte2int(frame.data[1]), new byte[0]);
                    break;
                }
            } else if (frame.command == PrintConstants.PROGRESS && frame.data.length == 14) {
                progressResult = new ProgressResult((ByteUtil.byte2int(frame.data[0]) << 8) + ByteUtil.byte2int(frame.data[1]),
                    Arrays.copyOfRange(frame.data, 2, 14));
                break;
            } else if (frame.command == -58) {
                PrintLog.debug("q1", "byteToProgress", "reset timeout");
            }
        }
        return progressResult;
    }

    /**
     * Polls printerInput.available() in 50 ms steps until bytes appear. The printCount argument
     * doubles as the loop variable, so a non-zero value skips waiting entirely; a higher
     * checkCount shortens the wait.
     */
    public void waitPrintQuantityResponse(int checkCount, int printCount, boolean continuous) throws IOException {
        PrintLog.debug("q1", "waitPrintQuantityResponse", "wait begin, printState: " + printState);
        while (printCount == 0) {
            int state = printState.get();
            // Only in continuous mode, states 2, 3 and 4 end the wait early once checkCount
            // reaches 50, about 2.5 s from a start of 0.
            if ((state == 3
                || state == 2 || state == 4) && continuous) {
                if (checkCount >= 50) {
                    PrintLog.debug("q1", "waitPrintQuantityResponse", "wait interrupt, printState: " + printState);
                    break;
                }
            }

            printCount = printerInput.available();

            // check count, 50 ms per check
            checkCount++;
            // Starting at 0, the 151st empty check ends the wait after about 7.5 s. That throws
            // 5644 only while the state is 1; otherwise the method returns and the caller finds no
            // data.
            if (checkCount > 150) {
                if (printState.get() == 1) {
                    PrintLog.debug("q1", "waitPrintQuantityResponse", "wait timeout");
                    throw new JCPrinter.PrinterException(5644);
                }
                break;
            }

            synchronized (lock) {
                try {
                    // lock.wait releases the lock during each pause, so other threads can enter
                    // synchronized sections. Once the thread is interrupted, later waits throw at
                    // once, so the remaining checks run without the pause.
                    lock.wait(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        PrintLog.debug("q1", "waitPrintQuantityResponse", "wait end, printState: " + printState);
    }

    @Override
    public int getPrintWidth() {
        return 856;
    }

    @Override
    public float getPageLength() {
        return 11.81f;
    }

    /**
     * 获取屏蔽的异常集合
     */
    @Override
    public HashSet<Integer> getIgnoredErrors() {
        // An empty set: no error codes are ignored, matching the empty array printPage passes to
        // DataProcess.setIgnoredErrors.
        return new HashSet<>();
    }

    @Override
    public void printPage() {
        PrintLog.debug("q1", "printPage", "method begin");
        DataProcess.setIgnoredErrors(new byte[0]);
        PauseController.getInstance().notifyPause(false);
        // State 2 at entry returns before anything is sent and before the lock is taken.
        if (printState.get() == 2) {
            PrintLog.debug("d3", "printPage", "开始任务之前点击了暂停");
            return;
        }
        try {
            synchronized (lock) {
                PrintLog.debug("q1", "printPage", "start print begin");
                int state = printState.get();
                // Only 0 and 5 may start sending. startPrint runs only from 0, so a following item
                // after state 5 continues the same job without restarting it.
                if (state == 0 || state == 5) {
                    // active
                    if (printState.get() == 0) {
                        startPrint();
                    }

                    // set print state
                    printState.set(1);
                } else {
                    PrintLog.error("q1", "printPage", "failed to start print cause of wrong state:" + state);
                    return;
                }

                // send print
                PrintLog.debug("q1", "printPage", "send page data begin");
                int sendState = printState.get();
                // The else branch drops every queued PrintWorker when the state has changed by
                // this point.
                if (sendState == 1) {

                    //设置打印方向
                    setPrintDirection();
                    // The RFID write must precede the page size and data; it is sent only for
                    // printer types 2050 and 2052.
                    byte[] rfidData = currentItem.rfidData;
                    if (null != rfidData && rfidData.length > 0
                        && (2050 == JCPrinter.printerType || 2052 == JCPrinter.printerType)) {
                        sendRfidWrite(currentItem.rfidData);
                    }
                    sendPageSize(pageData.width, pageData.height);

                    // set label print quantity
                    setPrintQuantity(currentItem.remainQuantity);

                    //发送打印数据
                    sendPrintData(pageData);

                    // check
                    waitEndAck();

                    // delay
                    try {
                        // This short wait releases the lock, giving cancelJob's synchronized block
                        // a chance to run before polling starts.
                        lock.wait(10);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    PrintLog.debug("q1", "printPage", "send page data end");
                } else {
                    PrintLog.error("q1", "printPage", "failed to send page data cause of wrong state:" + sendState);
                    pendingTasks.clear();
                }
            }

            // Progress polling runs outside the lock, so cancelJob can take it and set state 3,
            // which stops the poll loop.
            if (printState.get() == 1) {
                waitProgressResponse(true);
            }
        } catch (JCPrinter.PrinterException e) {
            // Any PrinterException from sending, acknowledging or polling puts the state at 4
            // before it is handled.
            printState.set(4);
            handleException(e);
        }
        PrintLog.debug("q1", "printPage", "end");
    }

    public final void sendPageSize(int printWidth, int printHeight){
        // The height goes in before the width here. A result of -3 maps to 6144, and any other
        // non-zero result is thrown as its own code.
        int result = DataSend.sendPageSize(printHeight,printWidth, printerOutput, printerInput, sendCallback);
        if (result == -3){
            throw new JCPrinter.PrinterException(6144);
        } else if (result != 0){
            throw new JCPrinter.PrinterException(result);
        }
    }

    /**
     * Only -3 aborts the page, as 5120. Other non-zero results and IOException are just logged,
     * and printing continues without the RFID write.
     */
    public final void sendRfidWrite(byte[] rfidData) {
        int result;
        PrintLog.debug("q1", "sendWriteRFID", ByteUtil.toHexLog(rfidData));
        try {
            result = DataSend.sendWriteRFID(rfidData, printerOutput, printerInput, sendCallback);
            if (result == -3) {
                throw new JCPrinter.PrinterException(5120);
            } else if (result == 0) {
                PrintLog.debug("q1", "sendWriteRFID", "success");
                return;
            }
        } catch (IOException e) {
            // ignore
        }
        PrintLog.debug("q1", "sendWriteRFID", "fail");
        LogFileUtils.d("B32PrintTask", "write RFID fail");
    }

    @Override
    public boolean endJob(OutputStream outputStream,
                          InputStream inputStream, PrintCallback printCallback) {
        synchronized (lock) {
            // A job already in state 0 needs no end command.
            if (printState.get() == 0) {
                return true;
            }
        }
        try {
            // The boolean from waitPrintAck is not checked: after 20 unacknowledged tries the
            // state still becomes 0 and true is returned.
            waitPrintAck();
            printState.set(0);
        } catch (JCPrinter.PrinterException e) {
            handleException(e);
            return false;
        } finally {
            // The finally block runs after both success and error, but not on the early return for
            // state 0.
            PauseController.getInstance().notifyPause(true);
        }
        return true;
    }

    @Override
    public boolean cancelJob(OutputStream outputStream,
                             InputStream inputStream, PrintCallback printCallback) {
        PrintLog.debug("q1", "cancelJob", "begin");
        int state;
        synchronized (lock) {
            PrintLog.debug("q1", "cancelJob", "synchronized begin");
            // The state is captured under the lock. Only state 1 sends the cancel command and
            // moves to 3, and the captured value decides the state 6 branch below.
            state = printState.get();
            if (state == 1) {
                cancelPrint();
                printState.set(3);
                PrintLog.debug("q1", "cancelJob", "set state:PRINT_STATE_CANCEL");
            }
            PrintLog.debug("q1", "cancelJob", "synchronized end");
        }

        // State 6 resets directly. States 4 and 5 end the job first. State 3 first reads one last
        // non-continuous progress update for an unfinished item, ignoring its errors, then ends
        // the job. States 0 and 2 send nothing further.
        if (state == 6) {
            printState.set(0);
        } else if (printState.get() == 4 || printState.get() == 5) {
            // reset task
            endJob(outputStream, inputStream, printCallback);
            printState.set(0);
        } else if (printState.get() == 3) {
            PrintItem item = currentItem;
            if (item != null && !item.isFinished()) {
                try {
                    waitProgressResponse(false);
                } catch (JCPrinter.PrinterException e) {}
            }
            endJob(outputStream, inputStream, printCallback);
            printState.set(0);
        }

        // Cleanup runs on every path, so the return value is true even when the cancel command got
        // no acknowledgement.
        reset();

        // notify pause
        PauseController.getInstance().notifyPause(true);

        pendingTasks.clear();
        PrintLog.debug("q1", "cancelJob", "end");
        return true;
    }

    // Throws when the received data contains an abnormal response
    public final void checkAbnormalResponse(byte[] receiveData) {
        // Codes 1 to 8 are tried in order, and the first match throws i shifted into the high
        // byte. For example, i = 3 gives 768. Only these codes set abnormalError.
        for (int i = 1; i <= 8; i++) {
            boolean isAbnormal = DataCheck.isContainData(receiveData,
                DataGenerator.generateAbnormalResponse(i));
            if (isAbnormal) {
                printState.set(4);
                PrintConstants.abnormalError = true;
                throw new JCPrinter.PrinterException(i << 8);//将错误位移到高八位
            }
        }

        // Codes 0x0a, 0x0e and 0x0f map to fixed exception codes and set state 4, but leave
        // abnormalError untouched.
        if (DataCheck.isContainData(receiveData,DataGenerator.generateAbnormalResponse(0x0a))) {
            printState.set(4);
            throw new JCPrinter.PrinterException(5120);
        }

        if (DataCheck.isContainData(receiveData,DataGenerator.generateAbnormalResponse(0x0e))) {
            printState.set(4);
            throw new JCPrinter.PrinterException(3328);
        }

        if (DataCheck.isContainData(receiveData,DataGenerator.generateAbnormalResponse(0x0f))) {
            printState.set(4);
            throw new JCPrinter.PrinterException(3072);
        }
    }

    //等待数据返回
    @Override
    public void waitEndAck() {
        // Sends END_PAGE_PRINT up to 10 times. Each reply is scanned for faults, which throw, and
        // for progress packets, which update counts. An empty reply throws 5632.
        for (int i = 0; i < 10; i++) {
            try {
                NiimbotSppPacket[] niimbotPackets = DataSend.sendRequest(10, printerOutput, printerInput, PrintConstants.END_PAGE_PRINT);
                if (niimbotPackets.length == 0) {
                    throw new JCPrinter.PrinterException(5632);
                }
                boolean received = false;
                for (NiimbotSppPacket niimbotPacket : niimbotPackets) {
                    if (niimbotPacket.getCommandWord() == PrintConstants.FAULT) {
                        checkAbnormalResponse(niimbotPacket.toBytes());
                    }

                    if (niimbotPacket.getCommandWord() == PrintConstants.PROGRESS) {
                        onProgressPacket(niimbotPacket);
                    }

                    if (niimbotPacket.getCommandWord() == (byte) 0xe4) {
                        byte[] data = niimbotPacket.getData();
                        if (data != null) {
                            // A 0x00 answer waits 500 ms and skips the rest of this reply before
                            // resending. A 0x01 answer marks success, but the remaining packets
                            // are still processed. If none of the 10 tries succeeds, the method
                            // returns without error.
                            if (data[0] == 0x00) {
                                //未通过
                                SystemClock.sleep(500);
                                break;
                            } else if (data[0] == 0x01) {
                                //通过
                                received = true;
                            }
                        }
                    }
                }
                if (received) return;
            } catch (IOException e) {
                throw new JCPrinter.PrinterException(5632);
            }

        }
    }

    //等待数据返回
    @Override
    public boolean waitPrintAck() {
        // Same scheme as waitEndAck, but with END_PRINT, the 0xf4 reply, 20 tries, and a false
        // result when none succeeds.
        for (int i = 0; i < 20; i++) {
            try {
                boolean received = false;
                NiimbotSppPacket[] niimbotPackets = DataSend.sendRequest(10, printerOutput, printerInput, PrintConstants.END_PRINT);
                if (niimbotPackets.length == 0) {
                    throw new JCPrinter.PrinterException(5632);
                }
                for (NiimbotSppPacket niimbotPacket : niimbotPackets) {
                    if (niimbotPacket.getCommandWord() == PrintConstants.FAULT) {
                        checkAbnormalResponse(niimbotPacket.toBytes());
                    }

                    if (niimbotPacket.getCommandWord() == PrintConstants.PROGRESS) {
                        onProgressPacket(niimbotPacket);
                    }

                    if (niimbotPacket.getCommandWord() == (byte) 0xf4) {
                        byte[] data = niimbotPacket.getData();
                        if (data != null) {
                            if (data[0] == 0x00) {
                                SystemClock.sleep(500);
                                break;
                            } else if (data[0] == 0x01) {
                                //通过
                                received = true;
                            }

                        }
                    }
                }
                if (received) return true;
            } catch (IOException e) {
                throw new JCPrinter.PrinterException(5632);
            }

        }
        return false;
    }

    public final void onProgressPacket(NiimbotSppPacket niimbotPacket) {
        // Unlike waitProgressResponse, this counts a finished item and sets state 5 as soon as the
        // update completes it. currentItem and pageData must be non-null here.
        ProgressResult progressResult = parseProgress(niimbotPacket.toBytes());
        if (progressResult != null) {
            currentItem.updateProgress(progressResult.progress - finishedCount);
            double carbonUsed = pageData.rotation != 90 && pageData.rotation != 270 ? pageData.carbonLength : pageData.carbonLengthRotated; // 正向打印碳带用量
            final HashMap<String, Object> params = new HashMap<>(1);
            if (!TextUtils.isEmpty(progressResult.rfid)) {
                params.put("rfid", progressResult.rfid);
            }
            params.put("carbonUsed", carbonUsed);
            notifyProgress(currentItem.getPrintedCount(), currentItem.getTotalCount(), params);
            if (currentItem.isFinished()) {
                updateFinishedCount();
                printState.set(5);
            }
        }
    }

    /**
     * Same retry scheme as waitPrintAck, but with CANCEL_PRINT, the 0xd0 reply and 10 tries; false
     * means no 0x01 answer came back.
     */
    public boolean cancelPrint() {
        PrintLog.info("q1", "cancelPrint", "call method");
        //取消打印指令
        for (int i = 0; i < 10; i++) {
            try {
                boolean received = false;
                NiimbotSppPacket[] niimbotPackets = DataSend.sendRequest(10, printerOutput, printerInput, PrintConstants.CANCEL_PRINT);
                if (niimbotPackets.length == 0) {
                    throw new JCPrinter.PrinterException(5632);
                }
                for (NiimbotSppPacket niimbotPacket : niimbotPackets) {
                    if (niimbotPacket.getCommandWord() == PrintConstants.FAULT) {
                        checkAbnormalResponse(niimbotPacket.toBytes());
                    }

                    if (niimbotPacket.getCommandWord() == PrintConstants.PROGRESS) {
                        onProgressPacket(niimbotPacket);
                    }

                    if (niimbotPacket.getCommandWord() == (byte) 0xd0) {
                        byte[] data = niimbotPacket.getData();
                        if (data != null) {
                            if (data[0] == 0x00) {
                                SystemClock.sleep(500);
                                break;
                            } else if (data[0] == 0x01) {
                                //通过
                                received = true;
                            }
                        }
                    }
                }
                if (received) return true;
            } catch (IOException e) {
                throw new JCPrinter.PrinterException(5632);
            }

        }
        return false;
    }

    public void reset() {
        finishedItems.clear();
        finishedCount = 0;
        // Clearing currentItem makes later waitProgressResponse calls return immediately.
        currentItem = null;
    }

    public static class ProgressResult {
        /**
         * Nothing shown here changes errorCount, so it stays 0.
         */
        public int errorCount = 0;
        public int progress;
        public String rfid;

        public ProgressResult(int progress, byte[] rfid) {
            this.progress = progress;
            // For 2-byte frames this receives an empty array, which callers test with
            // TextUtils.isEmpty before adding the rfid parameter.
            this.rfid = ByteUtil.convertRFIDBytesToString(rfid);
        }

        @Override
        public String toString() {
            // No separator is placed between the progress value and the rfid label.
            return "index:" + progress + "rfid:" + rfid;
        }
    }

    /**
     * The element type of pendingTasks; the constructor does nothing with its argument.
     */
    public abstract static class PrintWorker implements Runnable {
        public PrintWorker(String tag) {
        }
    }
}
