// Stand-in for the printer SDK's print item: a queued page, its RFID tag, and the copies done.
package com.melbebex.www.jcprintersdk;

public class PrintItem {
    public final PageData pageData;
    public final byte[] rfidData;
    public int remainQuantity;
    private int printedCount;

    public PrintItem(PageData pageData, byte[] rfidData) {
        this.pageData = pageData;
        this.rfidData = rfidData;
        this.remainQuantity = pageData.totalCount;
    }

    public void updateProgress(int printedCount) {
        this.printedCount = printedCount;
        this.remainQuantity = getTotalCount() - printedCount;
    }

    public int getPrintedCount() {
        return printedCount;
    }

    public int getTotalCount() {
        return pageData.totalCount;
    }

    public boolean isFinished() {
        return printedCount >= getTotalCount();
    }
}
