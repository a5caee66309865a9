/*
 * Keeps one manager around the default Bluetooth adapter for the JS page. It reports bonded and
 * newly found devices as name/address JSON events through the keep-alive callback stored by
 * setBtCallback, and errors go through the same callback. Enabling Bluetooth starts a system
 * activity, and the host must pass that activity's result to onActivityResult before the caller's
 * callback is answered. The receiver listens for found, discovery-finished and state-changed
 * broadcasts, but only found-device broadcasts produce events. Set the callback before startScan,
 * because events reach whatever callback is stored at the time they fire.
 */
package com.zennotia.gprinter.bt;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.velrotor.jcprinter.util.CallbackUtil;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.Set;

public class BtManager {

    private static BtManager instance = null;

    /**
     * This code ties the startActivityForResult call in openBluetooth to the matching check in
     * onActivityResult.
     */
    private final static int REQUEST_ENABLE_BT = 118;

    /**
     * Gets the onError, onBondedDevice and onFindDevice events. It stays null until setBtCallback
     * is called.
     */
    private UniJSCallback mBtCallback = null;
    private UniJSCallback mOpenBtCallback = null;

    private BluetoothAdapter mBtAdapter = null;

    private BtManager(Context context) {
        // This is null on hardware without Bluetooth, which is why every public method checks it
        // first.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter filter = new IntentFilter();
        // 注册接收 扫描到新设备事件
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        // 扫描结束
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // 状态改变
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.getApplicationContext().registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Only the context from the first call builds the instance and registers the receiver, on its
     * application so that it outlives the page's Activity. Contexts passed in later calls are
     * ignored here.
     */
    public static BtManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BtManager.class) {
                if (instance == null) {
                    instance = new BtManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Field initializers run before the constructor body, so this receiver already exists when the
     * constructor registers it.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // A device found during discovery that is already paired is reported as
            // onBondedDevice, so it can arrive both here and from the list in startScan. Any other
            // device becomes onFindDevice.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", device.getName());
                    jsonObject.put("address", device.getAddress());
                    CallbackUtil.onKeepAliveCallback("onBondedDevice", jsonObject, mBtCallback);
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", device.getName());
                    jsonObject.put("address", device.getAddress());
                    CallbackUtil.onKeepAliveCallback("onFindDevice", jsonObject, mBtCallback);
                }
            }
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT && mOpenBtCallback != null) {
            // RESULT_OK gives true; any other result, such as the user declining, gives false.
            mOpenBtCallback.invoke(resultCode == Activity.RESULT_OK);
        }
    }

    public void setBtCallback(UniJSCallback btCallback) {
        mBtCallback = btCallback;
    }

    /**
     * This returns false on a device without Bluetooth LE support, even when classic Bluetooth is
     * on.
     */
    public boolean isEnabledBluetooth(Context context) {
        // 是否支持蓝牙4.0
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }

        if (mBtAdapter == null) {
            return false;
        }

        return mBtAdapter.isEnabled();
    }

    public void openBluetooth(Context context, UniJSCallback btCallback) {
        // With no adapter, or with Bluetooth already on, this returns without invoking the
        // callback.
        if (mBtAdapter == null || mBtAdapter.isEnabled()) {
            return;
        }

        // Only an Activity can start the request, so a context of any other kind does nothing.
        if (context instanceof Activity) {
            mOpenBtCallback = btCallback;

            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity) context).startActivityForResult(intent, REQUEST_ENABLE_BT);
        }
    }

    public void startScan() {
        if (mBtAdapter == null) {
            CallbackUtil.onKeepAliveCallback("onError", "蓝牙不支持！", mBtCallback);
            return;
        }

        if (!mBtAdapter.isEnabled()) {
            CallbackUtil.onKeepAliveCallback("onError", "蓝牙没有打开！", mBtCallback);
            return;
        }

        // Paired devices are reported right away, before discovery begins.
        Set<BluetoothDevice> bondDevices = mBtAdapter.getBondedDevices();
        if (bondDevices != null && bondDevices.size() > 0) {
            for (BluetoothDevice device : bondDevices) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", device.getName());
                jsonObject.put("address", device.getAddress());
                CallbackUtil.onKeepAliveCallback("onBondedDevice", jsonObject, mBtCallback);
            }
        }

        // 正在搜索
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        // Any discovery already running was cancelled just above, so the search restarts from the
        // beginning.
        mBtAdapter.startDiscovery();
    }

    public void stopScan() {
        if (mBtAdapter == null) {
            CallbackUtil.onKeepAliveCallback("onError", "蓝牙不支持！", mBtCallback);
            return;
        }

        // This sends the same errors as startScan, but if Bluetooth is on and no search is
        // running, it does nothing.
        if (!mBtAdapter.isEnabled()) {
            CallbackUtil.onKeepAliveCallback("onError", "蓝牙没有打开！", mBtCallback);
            return;
        }

        // 正在搜索
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
    }

}
