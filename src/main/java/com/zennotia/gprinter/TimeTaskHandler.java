/*
 * Posts runnables to one Handler shared by every instance, either at once or after a delay, and
 * records each distinct runnable posted through this instance. The record lets them be cancelled
 * one at a time or all at once.
 */
package com.zennotia.gprinter;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class TimeTaskHandler {

    /**
     * Static, so it is created once on the thread that first initializes this class, and it binds
     * to that thread's Looper.
     */
    private static Handler mHandler = new Handler();
    private List<Runnable> mRunnables = new ArrayList<>();

    public void post(Runnable r) {
        if (r != null) {
            mHandler.post(r);
            addRunnable(r);
        }
    }

    public void postDelayed(Runnable r, long delayMillis) {
        if (r != null) {
            // A delay of zero or less is treated as an immediate post.
            if (delayMillis <= 0) {
                mHandler.post(r);
            } else {
                mHandler.postDelayed(r, delayMillis);
            }
            addRunnable(r);
        }
    }

    public void removeCallbacks() {
        for (Runnable r : mRunnables) {
            mHandler.removeCallbacks(r);
        }
        mRunnables.clear();
    }

    public void removeCallback(Runnable r) {
        for (Runnable existing : mRunnables) {
            if (existing == r) {
                mHandler.removeCallbacks(r);
                // The loop breaks right after removing the item, so the loop never goes on over a
                // list that was changed under it.
                mRunnables.remove(r);
                break;
            }
        }
    }

    private void addRunnable(Runnable r) {
        // Items are compared by identity, so posting the same runnable twice keeps one entry.
        // Cancelling that entry removes every pending post of it.
        for (Runnable existing : mRunnables) {
            if (existing == r) {
                return;
            }
        }
        mRunnables.add(r);
    }
}
