// Stand-in for the label printer at the far end of the Bluetooth SPP socket. It answers each request
// of the printer SDK's packet format, prints a page's copies after its end-of-page request (one
// 0xE0 progress packet per copy, counted across the job, with the RFID tag when one was written),
// can report one fault (0xDB) instead of the next end-of-page answer, answers the heartbeat with its
// state, and can fall silent. Plain Java: wire it to a socket's two streams.
package devices;

import com.melbebex.www.jcprintersdk.data.NiimbotSppPacket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LabelPrinter extends Thread {
    /** The type reported to the app; 2050 and 2052 write RFID tags. */
    public volatile int printerType = 1;
    /** When not 0, the fault code sent once instead of the next end-of-page answer. */
    public volatile int fault = 0;
    public volatile int copyMillis = 200;
    /** The state the heartbeat answer reports; firmwareError 1 is a firmware fault. */
    public volatile int battery = 4;
    public volatile int cover = 0;
    public volatile int paper = 0;
    public volatile int rfidRead = 0;
    public volatile int free = 1;
    public volatile int firmwareError = 0;
    /** When true, no request is answered any more. */
    public volatile boolean silent = false;
    /** {width, height, copies} of each page printed. */
    public final List<int[]> pages = new CopyOnWriteArrayList<>();

    private final InputStream fromApp;
    private final OutputStream toApp;
    private int width;
    private int height;
    private int rows;
    private int copies;
    private int printed;
    private byte[] rfid = new byte[0];
    private boolean cancelled;

    public LabelPrinter(InputStream fromApp, OutputStream toApp) {
        super("label-printer");
        setDaemon(true);
        this.fromApp = fromApp;
        this.toApp = toApp;
    }

    @Override
    public void run() {
        DataInputStream in = new DataInputStream(fromApp);
        try {
            while (true) {
                if (in.readUnsignedByte() != 0x55 || in.readUnsignedByte() != 0x55) {
                    continue;
                }
                int command = in.readUnsignedByte();
                byte[] data = new byte[in.readUnsignedByte()];
                in.readFully(data);
                in.readFully(new byte[3]);
                answer(command, data);
            }
        } catch (IOException e) {
            // the app's side is gone
        }
    }

    private synchronized void answer(int command, byte[] data) throws IOException {
        if (silent) {
            return;
        }
        switch (command) {
            case 0x01: // start printing
                printed = 0;
                cancelled = false;
                break;
            case 0x15: // page size: height, width
                height = number(data, 0);
                width = number(data, 2);
                rows = 0;
                break;
            case 0x17: // copies
                copies = number(data, 0);
                break;
            case 0x19: // RFID tag for the next page
                rfid = data;
                break;
            case 0x20: // heartbeat
                reply(0x21, (byte) battery, (byte) cover, (byte) paper, (byte) rfidRead, (byte) free, (byte) firmwareError);
                return;
            case 0x40: // printer type
                reply(0x41, (byte) (printerType >> 8), (byte) printerType);
                return;
            case 0x85: // one row of the page
                rows++;
                return;
            case 0xCF: // cancel
                cancelled = true;
                break;
            case 0xE3: // end of page
                if (fault != 0) {
                    reply(0xDB, (byte) fault);
                    fault = 0;
                    return;
                }
                reply(0xE4, (byte) (rows == height ? 1 : 0));
                if (rows == height) {
                    print();
                }
                return;
        }
        reply(command + 1, (byte) 1);
    }

    /** Prints the page's copies on a thread of its own, so requests such as cancel still come in. */
    private void print() {
        pages.add(new int[]{width, height, copies});
        final int count = copies;
        final byte[] tag = rfid;
        rfid = new byte[0];
        new Thread(() -> {
            for (int i = 0; i < count; i++) {
                try {
                    Thread.sleep(copyMillis);
                    synchronized (this) {
                        if (cancelled) {
                            return;
                        }
                        printed++;
                        byte[] progress = new byte[tag.length == 0 ? 2 : 14];
                        progress[0] = (byte) (printed >> 8);
                        progress[1] = (byte) printed;
                        System.arraycopy(tag, 0, progress, 2, Math.min(tag.length, progress.length - 2));
                        reply(0xE0, progress);
                    }
                } catch (InterruptedException | IOException e) {
                    return;
                }
            }
        }).start();
    }

    private synchronized void reply(int command, byte... data) throws IOException {
        toApp.write(new NiimbotSppPacket((byte) command, data).toBytes());
        toApp.flush();
    }

    private static int number(byte[] data, int at) {
        return ((data[at] & 0xFF) << 8) | (data[at + 1] & 0xFF);
    }
}
