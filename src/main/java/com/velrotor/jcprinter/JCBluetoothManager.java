/*
 * Wraps the platform Bluetooth adapter in one process-wide object that scans for devices, bonds
 * and unbonds them, and asks the user to switch Bluetooth on. A receiver registered on the
 * application context turns discovery and bond broadcasts into JSON events of the form {type,
 * data}. These events go through onKeepAliveCallback to whichever callback setBtCallback stored
 * last, and are dropped when none is set. Devices seen during discovery are remembered by address,
 * and createBond and removeBond act only on those addresses, so a scan must run before either can
 * take effect.
 */
package com.velrotor.jcprinter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.velrotor.jcprinter.util.ClsUtils;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JCBluetoothManager {

    /**
     * Request code that ties the enable prompt started in openBluetooth to its result in
     * onActivityResult; other request codes are ignored there.
     */
    private static final int REQUEST_ENABLE_BT = 888;

    private static JCBluetoothManager instance;
    private UniJSCallback mBtCallback = null;
    private UniJSCallback mOpenBtCallback = null;
    // 蓝牙适配器
    private BluetoothAdapter mBtAdapter = null;
    /**
     * Devices from ACTION_FOUND broadcasts, keyed by address; a repeat sighting replaces the
     * entry, and nothing removes entries. Bonded devices listed by startScan are not added here.
     */
    private Map<String, BluetoothDevice> mDeviceMap = new HashMap<>();

    /**
     * mBroadcastReceiver is set by a field initializer, which Java runs before this body, so it is
     * already non-null when registered below. mBtAdapter stays null on hardware without Bluetooth,
     * which the enable and scan methods check.
     */
    private JCBluetoothManager(Context context) {
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // 配对请求或者 取消配对
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // 蓝牙状态改变监听（包括用户通过按钮打开关闭蓝牙，接收的action为：BluetoothAdapter.ACTION_STATE_CHANGED）
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        //注册蓝牙配对广播
        context.getApplicationContext().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * The context from the first call builds the instance; its application holds the broadcast
     * registration, so it outlives the page's Activity. Contexts passed on later calls are ignored
     * here.
     */
    public static JCBluetoothManager getInstance(Context context) {
        if (instance == null) {
            synchronized (JCBluetoothManager.class) {
                if (instance == null) {
                    instance = new JCBluetoothManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Passes the enable prompt's outcome to the callback stored by openBluetooth: true only for
     * RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT && mOpenBtCallback != null) {
            mOpenBtCallback.invoke(resultCode == Activity.RESULT_OK);
        }
    }

    public void setBtCallback(UniJSCallback btCallback) {
        this.mBtCallback = btCallback;
    }

    /**
     * False when the device lacks the Bluetooth LE feature or has no adapter; otherwise the
     * adapter's current on/off state.
     */
    public boolean isEnabledBluetooth(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        if(mBtAdapter == null){
            return false;
        }

        return mBtAdapter.isEnabled();
    }

    /**
     * The system prompt starts only when an adapter exists, it is off and context is an Activity.
     * In every other case callback is never invoked, including when Bluetooth is already on.
     */
    public void openBluetooth(Context context, UniJSCallback callback) {
        if (mBtAdapter != null && !mBtAdapter.isEnabled()) { // 如果蓝牙服务不可用则提示
            // 跳转系统设置界面打开蓝牙
            if (context instanceof Activity) {
                mOpenBtCallback = callback;
                Activity activity = (Activity)context;
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
    }

    /**
     * A missing adapter or Bluetooth that is off gives one onError and nothing else. Otherwise
     * each bonded device is reported at once as onFoundDevice, and devices found later arrive
     * through the receiver between onDiscoveryStarted and onDiscoveryFinished.
     */
    public void startScan() {
        if(mBtAdapter == null){
            onKeepAliveCallback("onError", "蓝牙不支持！");
            return;
        }else if(!mBtAdapter.isEnabled()){
            onKeepAliveCallback("onError", "蓝牙没有打开！");
            return;
        }

        // 先回调已配对的设备
        Set<BluetoothDevice> bondedDevices = mBtAdapter.getBondedDevices();
        if(bondedDevices != null && bondedDevices.size() > 0){
            for (BluetoothDevice item : bondedDevices) {
                onKeepAliveCallback("onFoundDevice", convertBluetoothDevice(item));
            }
        }
        // A discovery already running is cancelled first, so the new one starts from scratch.
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        // 开启搜索
        mBtAdapter.startDiscovery();
    }

    public void stopScan() {
        if(mBtAdapter == null){
            onKeepAliveCallback("onError", "蓝牙不支持！");
            return;
        }else if(!mBtAdapter.isEnabled()){
            onKeepAliveCallback("onError", "蓝牙没有打开！");
            return;
        }
        // 如果 bt 已在搜索，就停止搜索
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
    }

    /**
     * Unknown addresses are ignored silently, and a failure inside ClsUtils is only printed. JS
     * therefore learns the outcome only from a later onBondStateChanged event.
     */
    public void createBond(String address) {
        if(mDeviceMap.containsKey(address)){
            BluetoothDevice device = mDeviceMap.get(address);
            try {
                ClsUtils.createBond(BluetoothDevice.class, device);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void removeBond(String address) {
        if(mDeviceMap.containsKey(address)){
            BluetoothDevice device = mDeviceMap.get(address);
            try {
                ClsUtils.removeBond(BluetoothDevice.class, device);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps result as {type, data}, leaving data out when it is null, and keeps the JS callback
     * alive for later events.
     */
    private void onKeepAliveCallback(String type, Object result) {
        if (mBtCallback == null) {
            return;
        }

        JSONObject json = new JSONObject();
        json.put("type", type);
        if(result != null){
            json.put("data", result);
        }
        mBtCallback.invokeAndKeepAlive(json);
    }

    // BroadcastReceiver
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                onKeepAliveCallback("onDiscoveryStarted", null);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                onKeepAliveCallback("onDiscoveryFinished", null);
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 发现新设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Stored before it is reported, so createBond can use the address as soon as JS
                // sees it.
                mDeviceMap.put(device.getAddress(), device);
                onKeepAliveCallback("onFoundDevice", convertBluetoothDevice(device));
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                //设备连接状态改变action=ACTION_BOND_STATE_CHANGED
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond changes are reported for any device, whether or not it is in mDeviceMap.
                onKeepAliveCallback("onBondStateChanged", convertBluetoothDevice(device));
            }
        }
    };

    /**
     * A null device yields an empty object. type and bondState are the platform's integer
     * constants, passed through unconverted.
     */
    private JSONObject convertBluetoothDevice(BluetoothDevice device) {
        JSONObject json = new JSONObject();
        if (device != null) {
            json.put("name", device.getName());
            json.put("address", device.getAddress());
            json.put("type", device.getType());
            json.put("bondState", device.getBondState());
        }
        return json;
    }

}
