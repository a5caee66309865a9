package com.velrotor.jcprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JCBluetoothModuleTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    private final RecordingCallback callback = new RecordingCallback();
    private final List<Object> received = callback.received;
    private Activity activity;
    private JCBluetoothModule module;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // The manager is a process-wide singleton bound to the first context; each test is a new app.
        java.lang.reflect.Field instance = JCBluetoothManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        module = new JCBluetoothModule();
        module.mUniSDKInstance = module.mWXSDKInstance = new UniSDKInstance(activity);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    private List<String> types() {
        List<String> types = new ArrayList<>();
        for (Object event : received) {
            types.add(((JSONObject) event).getString("type"));
        }
        return types;
    }

    private void broadcast(String action, BluetoothDevice device) {
        activity.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkLocationPermissionAnswersAfterTheUserAndAtOnceWhenGranted() {
        module.checkLocationPermission(callback);
        assertTrue(received.isEmpty());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        JSONObject denied = (JSONObject) received.get(0);
        assertEquals(false, denied.get("result"));
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, denied.getString("msg"));

        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        module.checkLocationPermission(callback);
        assertEquals(true, ((JSONObject) received.get(1)).get("result"));
    }

    @Test
    public void bluetoothStateAndTheEnablePromptAnswer() {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        assertTrue(module.isEnabledBluetooth());
        shadowOf(adapter).setEnabled(false);
        assertEquals(false, module.isEnabledBluetooth());

        module.openBluetooth(callback);
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        module.onActivityResult(prompt.requestCode, Activity.RESULT_OK, null);
        module.onActivityResult(prompt.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(true, false), received);
    }

    @Test
    public void scanReportsBondedDevicesThenDiscoveryEventsAndErrorsWhenOff() {
        BluetoothDevice bonded = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
        shadowOf(adapter).setBondedDevices(Collections.singleton(bonded));
        module.setBluetoothCallback(callback);
        module.startScan();
        assertTrue(adapter.isDiscovering());
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        broadcast(BluetoothDevice.ACTION_FOUND, adapter.getRemoteDevice(ADDRESS));
        module.stopScan();
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        assertEquals(List.of("onFoundDevice", "onDiscoveryStarted", "onFoundDevice", "onDiscoveryFinished"), types());
        assertEquals("AA:BB:CC:DD:EE:FF", ((JSONObject) received.get(0)).getJSONObject("data").getString("address"));
        assertEquals(ADDRESS, ((JSONObject) received.get(2)).getJSONObject("data").getString("address"));

        shadowOf(adapter).setEnabled(false);
        module.startScan();
        assertEquals("蓝牙没有打开！", ((JSONObject) received.get(4)).getString("data"));
    }

    @Test
    public void bondsAndUnbondsAFoundDevice() {
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setCreatedBond(true);
        module.setBluetoothCallback(callback);
        module.createBond(ADDRESS);
        assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());

        broadcast(BluetoothDevice.ACTION_FOUND, device);
        module.createBond(ADDRESS);
        assertEquals(BluetoothDevice.BOND_BONDED, device.getBondState());
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, device);
        assertEquals(BluetoothDevice.BOND_BONDED, ((JSONObject) received.get(1)).getJSONObject("data").getIntValue("bondState"));
        module.removeBond(ADDRESS);
        assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
    }

    @Test
    public void scanPrinterListsTheBondedDevices() {
        BluetoothDevice printer = adapter.getRemoteDevice(ADDRESS);
        shadowOf(printer).setName("B32");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        new JCPrinterModule().scanPrinter(callback);
        JSONObject found = ((com.alibaba.fastjson.JSONArray) received.get(0)).getJSONObject(0);
        assertEquals(List.of("B32", ADDRESS), List.of(found.getString("name"), found.getString("address")));
    }
}
