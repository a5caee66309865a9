/*
 * Lets JavaScript build one EscCommand buffer and then print it or read it back. The add methods
 * append to mEscCommand, and most of them first turn small integer codes into the library's enum
 * constants through the private convertTo helpers. addInitializePrinter swaps in a fresh buffer,
 * getCommand copies the collected bytes out to the caller, and print passes them to the
 * GPrinterManager instance and reports the result through a JS callback. print never resets the
 * buffer, so commands pile up across prints until addInitializePrinter is called again.
 */
package com.zennotia.gprinter.esc;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gprinter.command.EscCommand;
import com.gprinter.command.LabelCommand;
import com.zennotia.gprinter.GPrinterManager;
import com.velrotor.jcprinter.util.CallbackUtil;
import com.velrotor.jcprinter.util.ConvertUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Each module instance keeps its own command buffer, and every JS call on that instance works on
 * it.
 */
public class GPrinterEscModule extends UniModule {

    /**
     * The buffer that the add methods write to and that print, getCommand and the gen methods
     * read. addInitializePrinter replaces it instead of clearing it.
     */
    private EscCommand mEscCommand = new EscCommand();

    /**
     * 重新定义一个新的打印次
     */
    @UniJSMethod
    public void addInitializePrinter(){
        // Swapping in a new instance drops everything added so far, which makes the initialize
        // command the first thing in the new job.
        mEscCommand = new EscCommand();
        mEscCommand.addInitializePrinter();
    }

    /**
     * Runs off the UI thread so that the return value goes straight back to the JS caller. The add
     * methods run on the UI thread, so the buffer is read there, after the adds queued before it.
     */
    @UniJSMethod(uiThread = false)
    public byte[] getCommand(){
        // The read is wrapped in a task so that it can run on the main looper while this thread
        // waits for the result.
        FutureTask<Vector<Byte>> read = new FutureTask<>(new Callable<Vector<Byte>>() {
            @Override
            public Vector<Byte> call() {
                return mEscCommand.getCommand();
            }
        });
        // On the main thread the task runs inline, because posting it and then blocking on get()
        // would stall the looper that has to run it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            read.run();
        } else {
            new Handler(Looper.getMainLooper()).post(read);
        }
        Vector<Byte> vector;
        try {
            // get() blocks until the task has run. If the wait is interrupted or getCommand
            // throws, the method returns null instead of partial bytes.
            vector = read.get();
        } catch (InterruptedException | ExecutionException e) {
            return null;
        }
        if(vector != null){
            // Unboxes the Vector into a primitive array of the same length, one element per index.
            // A buffer holding three bytes gives a byte[3] in the same order.
            byte[] printerBytes = new byte[vector.size()];
            for (int i = 0; i < vector.size(); i++) {
                printerBytes[i] = vector.get(i);
            }
            return printerBytes;
        }
        // Reached only when the library returned a null vector.
        return null;
    }

    /**
     *  打印
     */
    @UniJSMethod
    public void print(final UniJSCallback jsCallback){
        // The bytes are read on the calling thread at the moment print is called. The listener
        // turns success true into code 0 and false into -1, and passes err through to CallbackUtil
        // unchanged.
        GPrinterManager.getInstance().writeData(mEscCommand.getCommand(), new GPrinterManager.OnWriteDataListener() {
            @Override
            public void onResult(boolean success, Object err) {
                CallbackUtil.onCallback(success?0:-1,err,jsCallback);
            }
        });
    }

    /**
     *  添加需要打印的文字
     */
    @UniJSMethod
    public void addText(String text,String htmlContent ){
        // TextUtils.isEmpty treats both null and "" as empty, so a missing htmlContent uses the
        // one-argument overload.
        if(TextUtils.isEmpty(htmlContent)){
            mEscCommand.addText(text);
        }else{
            mEscCommand.addText(text,htmlContent);
        }
    }

    @UniJSMethod
    public void addHorTab(){
        mEscCommand.addHorTab();
    }

    @UniJSMethod
    public void addArabicText(String text){
        mEscCommand.addArabicText(text);
    }

    /**
     *  跳到行属性中设置的行间距并回车
     */
    @UniJSMethod
    public void addPrintAndLineFeed() {
        mEscCommand.addPrintAndLineFeed();
    }

    // Status 切换方式   1 PRINTER_STATUS 2 PRINTER_OFFLINE 3 PRINTER_ERROR 4 PRINTER_PAPER
    @UniJSMethod
    public void RealtimeStatusTransmission(int status){
        // 2, 3 and 4 pick the offline, error and paper statuses. 1 and any other value fall back
        // to PRINTER_STATUS, so 0 behaves like 1.
        mEscCommand.RealtimeStatusTransmission(convertToSTATUS(status));
    }

    // 实时产生脉冲
    // FOOT 1:F5 其他:F2
    @UniJSMethod
    public void addGeneratePluseAtRealtime(int foot,byte t) {
        // foot goes through convertToFOOT, while t is passed on as a raw byte.
        mEscCommand.addGeneratePluseAtRealtime(convertToFOOT( foot), t);
    }

    // 使蜂鸣器蜂鸣
    @UniJSMethod
    public void addSound(byte times, byte interval) {
        // times and interval go to the library as given, and nothing here checks their range.
        mEscCommand.addSound(times, interval);
    }

    // 添加右相邻字符空间
    @UniJSMethod
    public void addSetRightSideCharacterSpacing(byte nL){
        mEscCommand.addSetRightSideCharacterSpacing(nL);
    }

    // 选择打印模式
    @UniJSMethod
    public void addSelectPrintModes(int font,int emphasized,int doubleheight,int doublewidth,int underline) {
        // font 1 selects font B and any other value selects font A. Each flag is on only when it
        // is exactly 1, so emphasized = 2 turns emphasis off.
        mEscCommand.addSelectPrintModes(convertToFONT(font),convertToENABLE(emphasized),convertToENABLE(doubleheight),convertToENABLE(doublewidth),convertToENABLE(underline));
    }


    // 设置相对原点的绝对打印位置
    @UniJSMethod
    public void addSetAbsolutePrintPosition(short position) {
        mEscCommand.addSetAbsolutePrintPosition(position);
    }

    // 选择或取消用户自定义字符
    // n = 1 选择用户自定义字符，其他值取消
    @UniJSMethod
    public void addSelectOrCancelUserDefineCharacter(int n) {
        // Only 1 selects user-defined characters. 0, -1 or 2 all cancel them.
        mEscCommand.addSelectOrCancelUserDefineCharacter(convertToENABLE(n));
    }

    // 打开或关闭下划线模式
    @UniJSMethod
    public void addTurnUnderlineModeOnOrOff(int n) {
        // 1 gives a one-dot underline, 2 a two-dot underline, and 0 or any other value (for
        // example 3) turns underlining off.
        mEscCommand.addTurnUnderlineModeOnOrOff(convertToUNDERLINE_MODE(n));
    }

    // 设置默认行间距
    @UniJSMethod
    public void addSelectDefualtLineSpacing() {
        mEscCommand.addSelectDefualtLineSpacing();
    }

    // 设置行间距
    @UniJSMethod
    public void addSetLineSpacing(byte nZise) {
        mEscCommand.addSetLineSpacing(nZise);
    }

    // 取消用户定义的字符
    @UniJSMethod
    public void addCancelUserDefinedCharacters(byte nSpecify) {
        mEscCommand.addCancelUserDefinedCharacters(nSpecify);
    }

    // 打开或关闭强调模式
    @UniJSMethod
    public void addTurnEmphasizedModeOnOrOff(int n) {
        mEscCommand.addTurnEmphasizedModeOnOrOff(convertToENABLE(n));
    }

    // 打开或关闭双个印象(双打击）
    @UniJSMethod
    public void addTurnDoubleStrikeOnOrOff(int n) {
        mEscCommand.addTurnDoubleStrikeOnOrOff(convertToENABLE(n));
    }

    // 打印并走纸
    @UniJSMethod
    public void addPrintAndFeedPaper(byte nX){
        mEscCommand.addPrintAndFeedPaper(nX);
    }

    // 选择字符字体
    // n = 1 选择字体 B，其他值选择字体 A
    @UniJSMethod
    public void addSelectCharacterFont(int n) {
        mEscCommand.addSelectCharacterFont(convertToFONT(n));
    }

    // 选择国际字符设置
    @UniJSMethod
    public void addSelectInternationalCharacterSet(int n) {
        // Codes 1 to 15 pick a country set. 0 and every value outside that range give USA.
        mEscCommand.addSelectInternationalCharacterSet(convertToCHARACTER_SET(n));
    }

    // 打开或关闭 90 度顺时针旋转模式
    @UniJSMethod
    public void addTurn90ClockWiseRotatin(int n) {
        mEscCommand.addTurn90ClockWiseRotatin(convertToENABLE(n));
    }

    // 设置字符宽高倍数
    @UniJSMethod
    public void addSetCharcterSize(int widthMultiple, int heightMultiple) {
        // The two arguments use different scales. Width expects multiples of 16 (16 gives ×2, up
        // to 112 for ×8), while height expects the factor itself (2 to 8). So (32, 3) prints
        // triple width and triple height, but (3, 3) prints single width and triple height.
        mEscCommand.addSetCharcterSize(convertToWIDTH_ZOOM(widthMultiple),convertToHEIGHT_ZOOM(heightMultiple));
    }

    @UniJSMethod
    public void addSetRelativePrintPositon(short position) {
        mEscCommand.addSetRelativePrintPositon(position);
    }

    // 选择对齐方式
    @UniJSMethod
    public void addSelectJustification(int n) {
        // 1 centers, 2 right-aligns, and any other value left-aligns.
        mEscCommand.addSelectJustification(convertToJUSTIFICATION(n));
    }

    // 打印并走纸 n 行
    @UniJSMethod
    public void addPrintAndFeedLines(byte n) {
        mEscCommand.addPrintAndFeedLines(n);
    }

    // 产生脉冲
    @UniJSMethod
    public void addGeneratePlus(int foot, byte t, byte interval) {
        // foot uses the same mapping as the realtime pulse: 1 gives F5, anything else F2. t and
        // interval are passed through as raw bytes.
        mEscCommand.addGeneratePlus(convertToFOOT(foot), t, interval);
    }

    // 选择代码页
    @UniJSMethod
    public void addSelectCodePage(int n) {
        // Codes 11 to 15 and 26 are not listed, so like any other unlisted value they give PC437.
        // 255 is the only code above 30 that is recognised.
        mEscCommand.addSelectCodePage(convertToCODEPAGE( n));
    }

    // 打开或关闭倒置模式
    @UniJSMethod
    public void addTurnUpsideDownModeOnOrOff(int n) {
        mEscCommand.addTurnUpsideDownModeOnOrOff(convertToENABLE( n));
    }

    // 设置自动状态返回
    @UniJSMethod
    public void addSetAutoSatusBack(int n) {
        // Automatic status return is on only for n equal to 1.
        mEscCommand.addSetAutoSatusBack(convertToENABLE(n));
    }

    // 设置 HRI 字符字体
    @UniJSMethod
    public void addSetFontForHRICharacter(int n) {
        // Uses the same mapping as the character font: 1 selects font B, anything else font A.
        mEscCommand.addSetFontForHRICharacter(convertToFONT(n));
    }

    // 设置左边距
    @UniJSMethod
    public void addSetLeftMargin(short x){
        mEscCommand.addSetLeftMargin(x);
    }

    // 设置垂直和水平运动单元
    @UniJSMethod
    public void addSetHorAndVerMotionUnits(byte x ,byte y) {
        mEscCommand.addSetHorAndVerMotionUnits(x, y);
    }

    // 走纸并切纸
    @UniJSMethod
    public void addCutAndFeedPaper(byte distance) {
        mEscCommand.addCutAndFeedPaper(distance);
    }

    // 切纸
    @UniJSMethod
    public void addCutPaper() {
        mEscCommand.addCutPaper();
    }

    // 设置打印区域宽度
    @UniJSMethod
    public void addSetPrintingAreaWidth(short width) {
        mEscCommand.addSetPrintingAreaWidth(width);
    }

    // 设置汉字字符模式
    @UniJSMethod
    public void addSetKanjiFontMode(int shadeDouble, int magnificationFourtimes ,int underline) {
        mEscCommand.addSetKanjiFontMode(convertToENABLE(shadeDouble), convertToENABLE( magnificationFourtimes), convertToENABLE(underline));
    }

    // 选择汉字模式
    @UniJSMethod
    public void addSelectKanjiMode() {
        mEscCommand.addSelectKanjiMode();
    }

    // 开启或关闭汉字的下划线
    @UniJSMethod
    public void addSetKanjiUnderLineMode(int n) {
        // Writes the same command as addSetKanjiUnderLine below, so either JS name has the same
        // effect.
        mEscCommand.addSetKanjiUnderLine(convertToUNDERLINE_MODE(n));
    }

    // 开启或关闭汉字的下划线
    @UniJSMethod
    public void addSetKanjiUnderLine(int n) {
        mEscCommand.addSetKanjiUnderLine(convertToUNDERLINE_MODE(n));
    }

    // 取消汉字模式
    @UniJSMethod
    public void addCancelKanjiMode() {
        mEscCommand.addCancelKanjiMode();
    }

    // 设置汉字左右间距
    @UniJSMethod
    public void addSetKanjiLeftAndRightSpacing(byte nL, byte nR) {
        // Both JS names map to the library's addSetKanjiLefttandRightSpace with nL and nR
        // unchanged.
        mEscCommand.addSetKanjiLefttandRightSpace(nL, nR);
    }

    // 设置汉字左右间距
    @UniJSMethod
    public void addSetKanjiLefttandRightSpace(byte nL, byte nR) {
        mEscCommand.addSetKanjiLefttandRightSpace(nL, nR);
    }

    // 设置汉字四倍放大模式
    @UniJSMethod
    public void addSetQuadrupleModeForKanji(int n) {
        // Quadruple size is on only when n is exactly 1.
        mEscCommand.addSetQuadrupleModeForKanji(convertToENABLE( n));
    }

    // 添加光栅位图
    @UniJSMethod
    public void addRastBitImage(String image, int nWidth, int nmode) {
        // The image string is turned into a Bitmap by ConvertUtil.convertToBitmap, which defines
        // the accepted format. Width and mode go to the library as given.
        mEscCommand.addRastBitImage(ConvertUtil.convertToBitmap(image), nWidth, nmode);
    }

    // 打开或关闭反白模式
    @UniJSMethod
    public void addTurnReverseModeOnOrOff(int n) {
        mEscCommand.addTurnReverseModeOnOrOff(convertToENABLE(n));
    }

    // 选择 HRI 字符打印位置
    @UniJSMethod
    public void addSelectPrintingPositionForHRICharacters(int n) {
        // 1 prints the readable text above the barcode, 2 below, 3 both, and any other value not
        // at all.
        mEscCommand.addSelectPrintingPositionForHRICharacters(convertToHRI_POSITION(n));
    }

    @UniJSMethod
    public void addSetBarcodeHeight(byte height) {
        mEscCommand.addSetBarcodeHeight(height);
    }

    // 条形码宽度
    @UniJSMethod
    public void addSetBarcodeWidth(byte width) {
        mEscCommand.addSetBarcodeWidth(width);
    }

    @UniJSMethod
    public void addOriginRastBitImage(String image, int nWidth, int nmode) {
        // Takes the same image string as addRastBitImage but calls the library's
        // addOriginRastBitImage.
        mEscCommand.addOriginRastBitImage(ConvertUtil.convertToBitmap(image), nWidth, nmode);
    }

    @UniJSMethod
    public void addRastBitImageWithMethod(String image, int nWidth, int nHeight ,int nMode ) {
        // Also passes an explicit height and mode for the image.
        mEscCommand.addRastBitImageWithMethod(ConvertUtil.convertToBitmap(image), nWidth, nHeight,nMode);
    }

    // 下载 NV 位图
    @UniJSMethod
    public void addDownloadNvBitImage(String[] images) {
        // A null or empty array adds no command at all. Otherwise each string becomes a Bitmap at
        // the same index, so the image order is kept.
        if(images!=null && images.length>0){
            Bitmap[] bitmaps = new Bitmap[images.length];
            for(int i=0; i<images.length; i++){
                bitmaps[i] = ConvertUtil.convertToBitmap(images[i]);
            }
            // All images are sent in a single call.
            mEscCommand.addDownloadNvBitImage(bitmaps);
        }
    }

    // 打印 NV 位图
    @UniJSMethod
    public void addPrintNvBitmap(byte n1, byte nm) {
        mEscCommand.addPrintNvBitmap(n1, nm);
    }

    //-----------------------------------------------------------------
    @UniJSMethod
    public void addUPCA(String content) {
        mEscCommand.addUPCA(content);
    }

    @UniJSMethod
    public void addUPCE(String content) {
        mEscCommand.addUPCE(content);
    }

    @UniJSMethod
    public void addEAN13(String content) {
        mEscCommand.addEAN13(content);
    }

    @UniJSMethod
    public void addEAN8(String content) {
        mEscCommand.addEAN8(content);
    }

    @UniJSMethod
    public void addCODE39(String content) {
        mEscCommand.addCODE39(content);
    }

    @UniJSMethod
    public void addITF(String content) {
        mEscCommand.addITF(content);
    }

    @UniJSMethod
    public void addCODEBAR(String content) {
        // Both this name and addCODABAR call the library's addCODABAR, so the two spellings
        // produce the same barcode.
        mEscCommand.addCODABAR(content);
    }

    @UniJSMethod
    public void addCODABAR(String content) {
        mEscCommand.addCODABAR(content);
    }

    @UniJSMethod
    public void addCODE93(String content) {
        mEscCommand.addCODE93(content);
    }

    @UniJSMethod
    public void addCODE128(String content) {
        mEscCommand.addCODE128(content);
    }

    @UniJSMethod
    public void addSelectSizeOfModuleForQRCode(byte nSize) {
        mEscCommand.addSelectSizeOfModuleForQRCode(nSize);
    }

    @UniJSMethod
    public void addSelectErrorCorrectionLevelForQRCode(byte nErrorCorrectionLevel) {
        mEscCommand.addSelectErrorCorrectionLevelForQRCode(nErrorCorrectionLevel);
    }

    @UniJSMethod
    public void addStoreQRCodeData(String strData) {
        mEscCommand.addStoreQRCodeData(strData);
    }

    @UniJSMethod
    public void addPrintQRCode() {
        mEscCommand.addPrintQRCode();
    }

    //-----------------------------------------------------------------

    @UniJSMethod
    public void addQueryPrinterStatus() {
        mEscCommand.addQueryPrinterStatus();
    }

    //-----------------------------------------------------------------

    // 发送用户自定义命令给打印机
    @UniJSMethod
    public void addUserCommand(byte[] command) {
        // The bytes are appended exactly as given, with no checks, and mix with whatever is
        // already in the buffer.
        mEscCommand.addUserCommand(command);
    }

    /**
     * Runs off the UI thread so the string goes straight back to the JS caller. Unlike getCommand,
     * it calls mEscCommand directly instead of through the main looper.
     */
    @UniJSMethod(uiThread = false)
    public String genCodeB(String content){
        return mEscCommand.genCodeB(content);
    }

    @UniJSMethod(uiThread = false)
    public String genCodeC(String content){
        return mEscCommand.genCodeC(content);
    }

    @UniJSMethod(uiThread = false)
    public String genCode128(String content){
        return mEscCommand.genCode128(content);
    }

    /**
     * 1 gives F5, and every other value, including 0 and 2, gives F2.
     */
    private LabelCommand.FOOT convertToFOOT(int foot) {
        if(foot == 1){
            return LabelCommand.FOOT.F5;
        }else{
            return LabelCommand.FOOT.F2;
        }
    }

    /**
     * Only exactly 1 counts as on. 0, 2 and negative values all give OFF.
     */
    private EscCommand.ENABLE convertToENABLE(int n) {
        if(n == 1){
            return EscCommand.ENABLE.ON;
        }else{
            return EscCommand.ENABLE.OFF;
        }
    }

    /**
     * Only 1 gives font B, so 0 and values such as 2 both give font A.
     */
    private EscCommand.FONT convertToFONT(int n) {
        if(n ==1){
            return EscCommand.FONT.FONTB;
        }else{
            return EscCommand.FONT.FONTA;
        }
    }

    private EscCommand.UNDERLINE_MODE convertToUNDERLINE_MODE(int n) {
        // 0:OFF 1:UNDERLINE_1DOT(point) 2:UNDERLINE_2DOT
        if(n == 1){
            return EscCommand.UNDERLINE_MODE.UNDERLINE_1DOT;
        } else if(n == 2){
            return EscCommand.UNDERLINE_MODE.UNDERLINE_2DOT;
        }else {
            return EscCommand.UNDERLINE_MODE.OFF;
        }
    }

    /**
     * Each number is checked in turn against 1 to 15, and unmatched values fall through to USA.
     */
    private EscCommand.CHARACTER_SET convertToCHARACTER_SET(int n) {
        if(n == 1){
            return EscCommand.CHARACTER_SET.FRANCE;
        }else if(n == 2){
            return EscCommand.CHARACTER_SET.GERMANY;
        }else if(n == 3){
            return EscCommand.CHARACTER_SET.UK;
        }else if(n == 4){
            return EscCommand.CHARACTER_SET.DENMARK_I;
        }else if(n == 5){
            return EscCommand.CHARACTER_SET.SWEDEN;
        }else if(n == 6){
            return EscCommand.CHARACTER_SET.ITALY;
        }else if(n == 7){
            return EscCommand.CHARACTER_SET.SPAIN_I;
        }else if(n == 8){
            return EscCommand.CHARACTER_SET.JAPAN;
        }else if(n == 9){
            return EscCommand.CHARACTER_SET.NORWAY;
        }else if(n == 10){
            return EscCommand.CHARACTER_SET.DENMARK_II;
        }else if(n == 11){
            return EscCommand.CHARACTER_SET.SPAIN_II;
        }else if(n == 12){
            return EscCommand.CHARACTER_SET.LATIN_AMERCIA;
        }else if(n == 13){
            return EscCommand.CHARACTER_SET.KOREAN;
        }else if(n == 14){
            return EscCommand.CHARACTER_SET.SLOVENIA;
        }else if(n == 15){
            return EscCommand.CHARACTER_SET.CHINA;
        }else{
            return EscCommand.CHARACTER_SET.USA;
        }
    }

    /**
     * Left is the fallback for 0 and any unknown value.
     */
    private EscCommand.JUSTIFICATION convertToJUSTIFICATION(int n) {
       if(n == 1){
           return EscCommand.JUSTIFICATION.CENTER;
       }else if(n == 2){
           return EscCommand.JUSTIFICATION.RIGHT;
       }else{
           return EscCommand.JUSTIFICATION.LEFT;
       }
    }

    /**
     * The accepted codes are 1 to 10, 16 to 25, 27 to 30 and 255. Every other value, such as 11 or
     * 26, gives PC437.
     */
    private EscCommand.CODEPAGE convertToCODEPAGE(int n) {
        if(n == 1){
            return EscCommand.CODEPAGE.KATAKANA;
        }else if(n == 2){
            return EscCommand.CODEPAGE.PC850;
        }else if(n == 3){
            return EscCommand.CODEPAGE.PC860;
        }else if(n == 4){
            return EscCommand.CODEPAGE.PC863;
        }else if(n == 5){
            return EscCommand.CODEPAGE.PC865;
        }else if(n == 6){
            return EscCommand.CODEPAGE.WEST_EUROPE;
        }else if(n == 7){
            return EscCommand.CODEPAGE.GREEK;
        }else if(n == 8){
            return EscCommand.CODEPAGE.HEBREW;
        }else if(n == 9){
            return EscCommand.CODEPAGE.EAST_EUROPE;
        }else if(n == 10){
            return EscCommand.CODEPAGE.IRAN;
        }else if(n == 16){
            return EscCommand.CODEPAGE.WPC1252;
        }else if(n == 17){
            return EscCommand.CODEPAGE.PC866;
        }else if(n == 18){
            return EscCommand.CODEPAGE.PC852;
        }else if(n == 19){
            return EscCommand.CODEPAGE.PC858;
        }else if(n == 20){
            return EscCommand.CODEPAGE.IRANII;
        }else if(n == 21){
            return EscCommand.CODEPAGE.LATVIAN;
        }else if(n == 22){
            return EscCommand.CODEPAGE.ARABIC;
        }else if(n == 23){
            return EscCommand.CODEPAGE.PT151;
        }else if(n == 24){
            return EscCommand.CODEPAGE.PC747;
        }else if(n == 25){
            return EscCommand.CODEPAGE.WPC1257;
        }else if(n == 27){
            return EscCommand.CODEPAGE.VIETNAM;
        }else if(n == 28){
            return EscCommand.CODEPAGE.PC864;
        }else if(n == 29){
            return EscCommand.CODEPAGE.PC1001;
        }else if(n == 30){
            return EscCommand.CODEPAGE.UYGUR;
        }else if(n == 255){
            return EscCommand.CODEPAGE.THAI;
        }else{
            return EscCommand.CODEPAGE.PC437;
        }
    }

    /**
     * Only the exact values 16, 32, 48, 64, 80, 96 and 112 give ×2 to ×8. Anything else, such as 2
     * or 17, gives ×1.
     */
    private EscCommand.WIDTH_ZOOM convertToWIDTH_ZOOM(int n) {
        if(n == 16){
            return EscCommand.WIDTH_ZOOM.MUL_2;
        }else if(n == 32){
            return EscCommand.WIDTH_ZOOM.MUL_3;
        }else if(n == 48){
            return EscCommand.WIDTH_ZOOM.MUL_4;
        }else if(n == 64){
            return EscCommand.WIDTH_ZOOM.MUL_5;
        }else if(n == 80){
            return EscCommand.WIDTH_ZOOM.MUL_6;
        }else if(n == 96){
            return EscCommand.WIDTH_ZOOM.MUL_7;
        }else if(n == 112){
            return EscCommand.WIDTH_ZOOM.MUL_8;
        }else{
            return EscCommand.WIDTH_ZOOM.MUL_1;
        }
    }

    /**
     * Only 2 to 8 give the matching factor. 1, 0 and values such as 16 give ×1.
     */
    private EscCommand.HEIGHT_ZOOM convertToHEIGHT_ZOOM(int n) {
        if(n == 2){
            return EscCommand.HEIGHT_ZOOM.MUL_2;
        }else if(n == 3){
            return EscCommand.HEIGHT_ZOOM.MUL_3;
        }else if(n == 4){
            return EscCommand.HEIGHT_ZOOM.MUL_4;
        }else if(n == 5){
            return EscCommand.HEIGHT_ZOOM.MUL_5;
        }else if(n == 6){
            return EscCommand.HEIGHT_ZOOM.MUL_6;
        }else if(n == 7){
            return EscCommand.HEIGHT_ZOOM.MUL_7;
        }else if(n == 8){
            return EscCommand.HEIGHT_ZOOM.MUL_8;
        }else{
            return EscCommand.HEIGHT_ZOOM.MUL_1;
        }
    }

    /**
     * 1, 2 and 3 give above, below and both. Anything else means the text is not printed.
     */
    private EscCommand.HRI_POSITION convertToHRI_POSITION(int n) {
        if(n == 1){
            return EscCommand.HRI_POSITION.ABOVE;
        }else if(n == 2){
            return EscCommand.HRI_POSITION.BELOW;
        }else if(n == 3){
            return EscCommand.HRI_POSITION.ABOVE_AND_BELOW;
        }else{
            return EscCommand.HRI_POSITION.NO_PRINT;
        }
    }

    /**
     * 2, 3 and 4 give the offline, error and paper statuses. 1 and every other value give the
     * plain printer status.
     */
    private EscCommand.STATUS convertToSTATUS(int status) {
        if(status == 2){
            return EscCommand.STATUS.PRINTER_OFFLINE;
        }else if(status == 3){
            return EscCommand.STATUS.PRINTER_ERROR;
        }else if(status == 4){
            return EscCommand.STATUS.PRINTER_PAPER;
        }else{
            return EscCommand.STATUS.PRINTER_STATUS;
        }
    }
}
