package com.velrotor.jcprinter;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A JS callback that keeps every answer it gets, in order. */
public class RecordingCallback implements UniJSCallback {
    public final List<Object> received = new CopyOnWriteArrayList<>();

    @Override
    public void invoke(Object data) {
        received.add(data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        received.add(data);
    }
}
