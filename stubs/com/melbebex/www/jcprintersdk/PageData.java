// Stand-in for the printer SDK's page: one label made ready for the print head, one dot per entry.
package com.melbebex.www.jcprintersdk;

public class PageData {
    /** Place of the page in the job, from 0, and the copies to print of it. */
    public final int index;
    public final int totalCount;
    /** Size in printer dots, across the head and along the feed. */
    public final int width;
    public final int height;
    public final int rotation;
    /** Ribbon used per copy in mm, printed upright and printed turned by 90 or 270 degrees. */
    public final double carbonLength;
    public final double carbonLengthRotated;
    public final boolean[] dots;

    public PageData(int index, int totalCount, int width, int height, int rotation, double carbonLength, double carbonLengthRotated) {
        this.index = index;
        this.totalCount = totalCount;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.carbonLength = carbonLength;
        this.carbonLengthRotated = carbonLengthRotated;
        this.dots = new boolean[width * height];
    }
}
