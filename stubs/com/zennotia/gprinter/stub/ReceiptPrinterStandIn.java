// Stand-in for a Bluetooth ESC/POS receipt printer: the device at the other end of the SPP socket.
// It keeps every byte the app sends; give it the stream that carries what the app wrote.
package com.zennotia.gprinter.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReceiptPrinterStandIn {

    private final ByteArrayOutputStream mReceived = new ByteArrayOutputStream();

    public ReceiptPrinterStandIn(final InputStream fromApp) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int b = fromApp.read(); b != -1; b = fromApp.read()) {
                        mReceived.write(b);
                    }
                } catch (IOException e) {
                    // The app's end of the pipe is gone.
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public byte[] received() {
        return mReceived.toByteArray();
    }
}
