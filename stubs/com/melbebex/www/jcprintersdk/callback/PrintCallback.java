// Stand-in for the printer SDK's print-job callback: page requests, progress, errors and job end.
package com.melbebex.www.jcprintersdk.callback;

import java.util.HashMap;

public interface PrintCallback {
    /** Copies of page pageIndex (from 1) printed so far. */
    void onProgress(int pageIndex, int quantityIndex, HashMap<String, Object> customData);

    void onError(int errorCode);

    void onError(int errorCode, int printState);

    /** The printer can take page pageIndex (from 1). */
    void onBufferFree(int pageIndex, int bufferSize);

    /** The job has ended, by endJob or by cancelJob. */
    void onCancelJob(boolean isSuccess);
}
