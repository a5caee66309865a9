// Stand-in for the printer SDK's bitmap helpers: how much of a page is cut to fit the print head.
package com.melbebex.www.jcprintersdk.util;

public class BitmapFileUtils {
    public static final int CUTTING_POSITION_BOTH_SIDES = 2;

    /**
     * Dots to cut so that a page width dots wide, starting offset dots in, fits a head of
     * printWidth dots: half of the overflow on each side when cutting both sides, else all of it.
     * The page's height runs along the feed and is never cut.
     */
    public static int getTrimming(int offset, int width, int height, int cuttingPosition, int printWidth) {
        int overflow = Math.max(0, offset + width - printWidth);
        return cuttingPosition == CUTTING_POSITION_BOTH_SIDES ? overflow / 2 : overflow;
    }
}
