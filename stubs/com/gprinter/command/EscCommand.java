// Stand-in for the printer maker's command library (com.gprinter.command): builds ESC/POS command
// bytes, written from the standard ESC/POS command reference. Only what GPrinterEscModule calls.
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscCommand {

    public enum ENABLE {
        OFF, ON;

        public int getValue() { return ordinal(); }
    }

    public enum FONT {
        FONTA, FONTB;

        public int getValue() { return ordinal(); }
    }

    public enum UNDERLINE_MODE {
        OFF, UNDERLINE_1DOT, UNDERLINE_2DOT;

        public int getValue() { return ordinal(); }
    }

    public enum JUSTIFICATION {
        LEFT, CENTER, RIGHT;

        public int getValue() { return ordinal(); }
    }

    public enum HRI_POSITION {
        NO_PRINT, ABOVE, BELOW, ABOVE_AND_BELOW;

        public int getValue() { return ordinal(); }
    }

    public enum HEIGHT_ZOOM {
        MUL_1, MUL_2, MUL_3, MUL_4, MUL_5, MUL_6, MUL_7, MUL_8;

        public int getValue() { return ordinal(); }
    }

    /** The width multiple sits in the high nibble of GS ! n. */
    public enum WIDTH_ZOOM {
        MUL_1, MUL_2, MUL_3, MUL_4, MUL_5, MUL_6, MUL_7, MUL_8;

        public int getValue() { return ordinal() << 4; }
    }

    public enum CHARACTER_SET {
        USA, FRANCE, GERMANY, UK, DENMARK_I, SWEDEN, ITALY, SPAIN_I, JAPAN, NORWAY, DENMARK_II, SPAIN_II,
        LATIN_AMERCIA, KOREAN, SLOVENIA, CHINA;

        public int getValue() { return ordinal(); }
    }

    /** DLE EOT n: 1 printer, 2 offline cause, 3 error cause, 4 paper sensor. */
    public enum STATUS {
        PRINTER_STATUS, PRINTER_OFFLINE, PRINTER_ERROR, PRINTER_PAPER;

        public int getValue() { return ordinal() + 1; }
    }

    public enum CODEPAGE {
        PC437(0), KATAKANA(1), PC850(2), PC860(3), PC863(4), PC865(5), WEST_EUROPE(6), GREEK(7), HEBREW(8),
        EAST_EUROPE(9), IRAN(10), WPC1252(16), PC866(17), PC852(18), PC858(19), IRANII(20), LATVIAN(21),
        ARABIC(22), PT151(23), PC747(24), WPC1257(25), VIETNAM(27), PC864(28), PC1001(29), UYGUR(30), THAI(255);

        private final int value;

        CODEPAGE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final Vector<Byte> mCommand = new Vector<>();

    public Vector<Byte> getCommand() {
        return mCommand;
    }

    public void addInitializePrinter() {
        add(0x1B, '@');
    }

    public void addText(String text) {
        addText(text, "GB18030");
    }

    public void addText(String text, String charsetName) {
        addUserCommand(text.getBytes(Charset.forName(charsetName)));
    }

    /** Selects code page PC864 and sends the text in that code page. */
    public void addArabicText(String text) {
        addSelectCodePage(CODEPAGE.PC864);
        addText(text, "IBM864");
    }

    public void addHorTab() {
        add(0x09);
    }

    public void addPrintAndLineFeed() {
        add(0x0A);
    }

    public void RealtimeStatusTransmission(STATUS status) {
        add(0x10, 0x04, status.getValue());
    }

    public void addGeneratePluseAtRealtime(LabelCommand.FOOT foot, byte t) {
        add(0x10, 0x14, 1, foot.getValue(), t);
    }

    public void addSound(byte times, byte interval) {
        add(0x1B, 'B', times, interval);
    }

    public void addSetRightSideCharacterSpacing(byte n) {
        add(0x1B, ' ', n);
    }

    /** ESC ! n: bit 0 font B, bit 3 emphasized, bit 4 double height, bit 5 double width, bit 7 underline. */
    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth, ENABLE underline) {
        add(0x1B, '!', font.getValue() | emphasized.getValue() << 3 | doubleHeight.getValue() << 4
                | doubleWidth.getValue() << 5 | underline.getValue() << 7);
    }

    public void addSetAbsolutePrintPosition(short position) {
        add(0x1B, '$', position, position >> 8);
    }

    public void addSelectOrCancelUserDefineCharacter(ENABLE enable) {
        add(0x1B, '%', enable.getValue());
    }

    public void addTurnUnderlineModeOnOrOff(UNDERLINE_MODE mode) {
        add(0x1B, '-', mode.getValue());
    }

    public void addSelectDefualtLineSpacing() {
        add(0x1B, '2');
    }

    public void addSetLineSpacing(byte n) {
        add(0x1B, '3', n);
    }

    public void addCancelUserDefinedCharacters(byte n) {
        add(0x1B, '?', n);
    }

    public void addTurnEmphasizedModeOnOrOff(ENABLE enable) {
        add(0x1B, 'E', enable.getValue());
    }

    public void addTurnDoubleStrikeOnOrOff(ENABLE enable) {
        add(0x1B, 'G', enable.getValue());
    }

    public void addPrintAndFeedPaper(byte n) {
        add(0x1B, 'J', n);
    }

    public void addSelectCharacterFont(FONT font) {
        add(0x1B, 'M', font.getValue());
    }

    public void addSelectInternationalCharacterSet(CHARACTER_SET set) {
        add(0x1B, 'R', set.getValue());
    }

    public void addTurn90ClockWiseRotatin(ENABLE enable) {
        add(0x1B, 'V', enable.getValue());
    }

    public void addSetCharcterSize(WIDTH_ZOOM width, HEIGHT_ZOOM height) {
        add(0x1D, '!', width.getValue() | height.getValue());
    }

    public void addSetRelativePrintPositon(short position) {
        add(0x1B, '\\', position, position >> 8);
    }

    public void addSelectJustification(JUSTIFICATION justification) {
        add(0x1B, 'a', justification.getValue());
    }

    public void addPrintAndFeedLines(byte n) {
        add(0x1B, 'd', n);
    }

    public void addGeneratePlus(LabelCommand.FOOT foot, byte t1, byte t2) {
        add(0x1B, 'p', foot.getValue(), t1, t2);
    }

    public void addSelectCodePage(CODEPAGE page) {
        add(0x1B, 't', page.getValue());
    }

    public void addTurnUpsideDownModeOnOrOff(ENABLE enable) {
        add(0x1B, '{', enable.getValue());
    }

    /** GS a n: ON enables every automatic status report, OFF none. */
    public void addSetAutoSatusBack(ENABLE enable) {
        add(0x1D, 'a', enable == ENABLE.ON ? 0xFF : 0);
    }

    public void addSetFontForHRICharacter(FONT font) {
        add(0x1D, 'f', font.getValue());
    }

    public void addSetLeftMargin(short margin) {
        add(0x1D, 'L', margin, margin >> 8);
    }

    public void addSetHorAndVerMotionUnits(byte x, byte y) {
        add(0x1D, 'P', x, y);
    }

    public void addCutAndFeedPaper(byte distance) {
        add(0x1D, 'V', 66, distance);
    }

    public void addCutPaper() {
        add(0x1D, 'V', 0);
    }

    public void addSetPrintingAreaWidth(short width) {
        add(0x1D, 'W', width, width >> 8);
    }

    /** FS ! n: bit 2 double width, bit 3 double height, bit 7 underline. */
    public void addSetKanjiFontMode(ENABLE doubleWidth, ENABLE doubleHeight, ENABLE underline) {
        add(0x1C, '!', doubleWidth.getValue() << 2 | doubleHeight.getValue() << 3 | underline.getValue() << 7);
    }

    public void addSelectKanjiMode() {
        add(0x1C, '&');
    }

    public void addSetKanjiUnderLine(UNDERLINE_MODE mode) {
        add(0x1C, '-', mode.getValue());
    }

    public void addCancelKanjiMode() {
        add(0x1C, '.');
    }

    public void addSetKanjiLefttandRightSpace(byte left, byte right) {
        add(0x1C, 'S', left, right);
    }

    public void addSetQuadrupleModeForKanji(ENABLE enable) {
        add(0x1C, 'W', enable.getValue());
    }

    /** Scales the bitmap to nWidth dots wide, keeping its proportions. */
    public void addRastBitImage(Bitmap bitmap, int nWidth, int nMode) {
        addRastBitImageWithMethod(bitmap, nWidth, bitmap.getHeight() * nWidth / bitmap.getWidth(), nMode);
    }

    /** Prints the bitmap at its own size. */
    public void addOriginRastBitImage(Bitmap bitmap, int nWidth, int nMode) {
        addRastBitImageWithMethod(bitmap, bitmap.getWidth(), bitmap.getHeight(), nMode);
    }

    /** GS v 0 m xL xH yL yH: rows of 1-bit dots, 8 to a byte, the leftmost dot in the high bit. */
    public void addRastBitImageWithMethod(Bitmap bitmap, int nWidth, int nHeight, int nMode) {
        Bitmap image = Bitmap.createScaledBitmap(bitmap, nWidth, nHeight, true);
        int bytesWide = (nWidth + 7) / 8;
        add(0x1D, 'v', '0', nMode, bytesWide, bytesWide >> 8, nHeight, nHeight >> 8);
        for (int y = 0; y < nHeight; y++) {
            for (int x = 0; x < nWidth; x += 8) {
                add(eightDots(image, x, y, 1, 0));
            }
        }
    }

    /** FS q n, then per image xL xH yL yH in units of 8 dots and its columns, top dot in the high bit. */
    public void addDownloadNvBitImage(Bitmap[] bitmaps) {
        add(0x1C, 'q', bitmaps.length);
        for (Bitmap bitmap : bitmaps) {
            int bytesWide = (bitmap.getWidth() + 7) / 8;
            int bytesHigh = (bitmap.getHeight() + 7) / 8;
            add(bytesWide, bytesWide >> 8, bytesHigh, bytesHigh >> 8);
            for (int x = 0; x < bytesWide * 8; x++) {
                for (int y = 0; y < bytesHigh * 8; y += 8) {
                    add(eightDots(bitmap, x, y, 0, 1));
                }
            }
        }
    }

    public void addPrintNvBitmap(byte n, byte mode) {
        add(0x1C, 'p', n, mode);
    }

    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
        add(0x1D, 'H', position.getValue());
    }

    public void addSetBarcodeHeight(byte height) {
        add(0x1D, 'h', height);
    }

    public void addSetBarcodeWidth(byte width) {
        add(0x1D, 'w', width);
    }

    public void addTurnReverseModeOnOrOff(ENABLE enable) {
        add(0x1D, 'B', enable.getValue());
    }

    public void addUPCA(String content) {
        addBarcode(65, content);
    }

    public void addUPCE(String content) {
        addBarcode(66, content);
    }

    public void addEAN13(String content) {
        addBarcode(67, content);
    }

    public void addEAN8(String content) {
        addBarcode(68, content);
    }

    public void addCODE39(String content) {
        addBarcode(69, content);
    }

    public void addITF(String content) {
        addBarcode(70, content);
    }

    public void addCODABAR(String content) {
        addBarcode(71, content);
    }

    public void addCODE93(String content) {
        addBarcode(72, content);
    }

    /** The content starts with its code set, as genCodeB, genCodeC and genCode128 give it. */
    public void addCODE128(String content) {
        addBarcode(73, content);
    }

    public String genCodeB(String content) {
        return "{B" + content;
    }

    /** Each pair of digits becomes one character of value 0 to 99. */
    public String genCodeC(String content) {
        StringBuilder code = new StringBuilder("{C");
        for (int i = 0; i < content.length(); i += 2) {
            code.append((char) Integer.parseInt(content.substring(i, i + 2)));
        }
        return code.toString();
    }

    /** Code set C for an even count of digits, which it prints at half the length; B otherwise. */
    public String genCode128(String content) {
        return content.matches("(\\d\\d)+") ? genCodeC(content) : genCodeB(content);
    }

    /** GS ( k pL pH cn fn m: function 167. */
    public void addSelectSizeOfModuleForQRCode(byte n) {
        add(0x1D, '(', 'k', 3, 0, 49, 67, n);
    }

    /** Function 169: n is 48 (L) to 51 (H). */
    public void addSelectErrorCorrectionLevelForQRCode(byte n) {
        add(0x1D, '(', 'k', 3, 0, 49, 69, n);
    }

    /** Function 180 stores the data in the symbol storage area. */
    public void addStoreQRCodeData(String data) {
        byte[] bytes = data.getBytes(Charset.forName("GB18030"));
        add(0x1D, '(', 'k', bytes.length + 3, (bytes.length + 3) >> 8, 49, 80, 48);
        addUserCommand(bytes);
    }

    /** Function 181 prints the stored symbol. */
    public void addPrintQRCode() {
        add(0x1D, '(', 'k', 3, 0, 49, 81, 48);
    }

    /** GS r 1: transmit the paper sensor status. */
    public void addQueryPrinterStatus() {
        add(0x1D, 'r', 1);
    }

    public void addUserCommand(byte[] command) {
        for (byte b : command) {
            mCommand.add(b);
        }
    }

    /** GS k m n d1...dn. */
    private void addBarcode(int m, String content) {
        byte[] bytes = content.getBytes(Charset.forName("GB18030"));
        add(0x1D, 'k', m, bytes.length);
        addUserCommand(bytes);
    }

    /** Eight dots from (x, y) on, stepping by (dx, dy); a dark pixel is 1, one past the edge is 0. */
    private int eightDots(Bitmap bitmap, int x, int y, int dx, int dy) {
        int dots = 0;
        for (int i = 0; i < 8; i++, x += dx, y += dy) {
            boolean dark = x < bitmap.getWidth() && y < bitmap.getHeight() && isDark(bitmap.getPixel(x, y));
            dots = dots << 1 | (dark ? 1 : 0);
        }
        return dots;
    }

    private boolean isDark(int pixel) {
        return Color.alpha(pixel) > 127 && Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11 < 12800;
    }

    private void add(int... bytes) {
        for (int b : bytes) {
            mCommand.add((byte) b);
        }
    }
}
