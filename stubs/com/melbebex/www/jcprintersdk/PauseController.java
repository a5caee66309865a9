// Stand-in for the printer SDK's pause controller: whether printing is paused, told to whoever waits.
package com.melbebex.www.jcprintersdk;

public class PauseController {
    private static final PauseController INSTANCE = new PauseController();
    private boolean paused;

    public static PauseController getInstance() {
        return INSTANCE;
    }

    public synchronized void notifyPause(boolean paused) {
        this.paused = paused;
        notifyAll();
    }
}
