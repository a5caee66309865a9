package com.velrotor.jcprinter.util;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/** Bonding through BluetoothDevice's methods, removeBond being hidden from the public API. */
public class ClsUtils {

    public static boolean createBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        Method createBondMethod = btClass.getMethod("createBond");
        return (Boolean) createBondMethod.invoke(device);
    }

    public static boolean removeBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        Method removeBondMethod = btClass.getMethod("removeBond");
        return (Boolean) removeBondMethod.invoke(device);
    }
}
