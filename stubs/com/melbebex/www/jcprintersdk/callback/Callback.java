// Stand-in for the printer SDK's connection callback: the printer's connection and status events.
package com.melbebex.www.jcprintersdk.callback;

public interface Callback {
    void onConnectSuccess(String address);

    void onDisConnect();

    void onElectricityChange(int powerLevel);

    void onCoverStatus(int coverStatus);

    void onPaperStatus(int paperStatus);

    void onRfidReadStatus(int rfidReadStatus);

    void onPrinterIsFree(int status);

    void onHeartDisConnect();

    void onFirmErrors();
}
