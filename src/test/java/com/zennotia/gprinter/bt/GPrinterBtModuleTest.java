/*
 * Walks GPrinterBtModule through one sequence on Robolectric's Bluetooth shadows: a location
 * permission check, turning Bluetooth on through the prompt's activity result, and scanning, with
 * bonded and found devices reported through one RecordingCallback. Each early step removes the
 * answer it checks from the head of received, so the scan events later sit at indexes 0 and 1. The
 * order matters: scanning is first tried while the adapter is still off.
 */
package com.zennotia.gprinter.bt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.velrotor.jcprinter.RecordingCallback;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPrinterBtModuleTest {

    @Test
    public void bluetoothPermissionStateAndScanEvents() throws Exception {
        // Clears BtManager's static instance field by reflection so state from an earlier test
        // does not carry into this one.
        java.lang.reflect.Field instance = BtManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Grants the connect and location permissions up front, so the permission check answers
        // with result true.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        GPrinterBtModule module = new GPrinterBtModule();
        module.mUniSDKInstance = module.mWXSDKInstance = new UniSDKInstance(activity);
        RecordingCallback callback = new RecordingCallback();
        List<Object> received = callback.received;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        module.checkLocationPermission(callback);
        assertEquals(true, ((JSONObject) received.remove(0)).get("result"));

        assertEquals(false, module.isEnabledBluetooth());
        module.openBluetooth(callback);
        // openBluetooth is expected to start an activity for result; its request code is fed back
        // with RESULT_OK, which answers true.
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        module.onActivityResult(prompt.requestCode, Activity.RESULT_OK, null);
        assertEquals(true, received.remove(0));

        module.setBluetoothCallback(callback);
        module.startScan();
        // The adapter is still disabled here, so startScan reports an onError event.
        assertEquals("onError", ((JSONObject) received.remove(0)).getString("type"));
        shadowOf(adapter).setEnabled(true);
        assertEquals(true, module.isEnabledBluetooth());
        BluetoothDevice bonded = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
        shadowOf(bonded).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(bonded));
        module.startScan();
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("00:11:22:33:44:55")));
        // The found-device broadcast reaches the module only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        module.stopScan();
        assertEquals(false, adapter.isDiscovering());
        // The bonded device is reported before the device found during discovery.
        assertEquals("onBondedDevice", ((JSONObject) received.get(0)).getString("type"));
        assertEquals("onFindDevice", ((JSONObject) received.get(1)).getString("type"));
        assertEquals("00:11:22:33:44:55", ((JSONObject) received.get(1)).getJSONObject("data").getString("address"));
    }
}
