package com.zennotia.gprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

/**
 * The one Bluetooth SPP connection to a receipt printer. Build it on the main thread: its
 * TimeTaskHandler brings results back to the Looper of the thread that first loads that class.
 */
public class GPrinterManager {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static GPrinterManager instance = null;

    private final TimeTaskHandler mTimeTaskHandler = new TimeTaskHandler();

    private volatile BluetoothSocket mSocket = null;

    public interface OnWriteDataListener {
        void onResult(boolean success, Object err);
    }

    public static GPrinterManager getInstance() {
        if (instance == null) {
            synchronized (GPrinterManager.class) {
                if (instance == null) {
                    instance = new GPrinterManager();
                }
            }
        }
        return instance;
    }

    /**
     * Connects on a background thread and answers true or false on the main thread.
     */
    public void openPrinter(final String address, final UniJSCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Boolean result = connect(address);
                mTimeTaskHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.invoke(result);
                        }
                    }
                });
            }
        }).start();
    }

    public void close() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                // 已断开
            }
            mSocket = null;
        }
    }

    /**
     * Sends the bytes as they are at this call on a background thread; the listener is answered
     * on the main thread.
     */
    public void writeData(Vector<Byte> data, final OnWriteDataListener listener) {
        final BluetoothSocket socket = mSocket;
        if (socket == null) {
            answer(listener, false, "打印机未连接");
            return;
        }
        final List<Byte> bytes = new ArrayList<>(data);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = new BufferedOutputStream(socket.getOutputStream());
                    for (Byte b : bytes) {
                        out.write(b);
                    }
                    out.flush();
                    answer(listener, true, null);
                } catch (IOException e) {
                    answer(listener, false, e.getMessage());
                }
            }
        }).start();
    }

    private boolean connect(String address) {
        try {
            BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            mSocket = socket;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void answer(final OnWriteDataListener listener, final boolean success, final Object err) {
        mTimeTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(success, err);
            }
        });
    }
}
