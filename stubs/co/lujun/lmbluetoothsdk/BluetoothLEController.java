// Stand-in for LMBluetoothSdk (co.lujun:lmbluetoothsdk), because it is not served; only the members
// the app calls. It carries the app's BLE exchange over Android's own classes: BluetoothLeScanner
// for the scan, BluetoothDevice.connectGatt and BluetoothGatt for the connection, writes and
// notifications.
//
// How a run or test plays the SuperBeacon under Robolectric (API 35), with its shadows:
// - The phone: grant ACCESS_FINE_LOCATION; shadowOf(packageManager).setSystemFeature(
//   PackageManager.FEATURE_BLUETOOTH_LE, true); shadowOf(adapter).setEnabled(true) (if Bluetooth is
//   off, openBluetooth() turns it on, but the ACTION_STATE_CHANGED broadcast with EXTRA_STATE
//   STATE_ON is the system's, so the run sends it).
// - The beacon: device = adapter.getRemoteDevice(address); shadowOf(device).setName(<the name of a
//   "beacons" entry of the place>). Its GATT service holds characteristic 0000fff1-... (PROPERTY_WRITE)
//   and 0000fff2-... (collect) and 0000fff4-... (redeem), each of these two with descriptor
//   00002902-...; shadowOf(device).setGattConnectionInterceptor(gatt -> { shadowOf(gatt)
//   .addDiscoverableService(service); shadowOf(gatt).allowCharacteristicNotification(fff2 / fff4); }).
// - Advertising: shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device,
//   null, -50, 0L)) is reported when a scan starts; during a scan, calling onScanResult(
//   ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) on each of shadowOf(scanner).getScanCallbacks()
//   reports it again.
// - Accepting the connection: gatt = shadowOf(device).getBluetoothGatts().get(0);
//   shadowOf(gatt).notifyConnection(address). Services are then discovered and the app's writes
//   are answered by the shadow at once (shadowOf(gatt).getLatestWrittenBytes() shows the last one).
// - Counting: characteristic.setValue(new byte[] {0, 0, count}); shadowOf(gatt).getGattCallback()
//   .onCharacteristicChanged(gatt, characteristic) notifies the count of stamps (fff2) or cards (fff4).
package co.lujun.lmbluetoothsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;

import co.lujun.lmbluetoothsdk.base.BluetoothLEListener;

import java.util.HashMap;
import java.util.Map;

public class BluetoothLEController {

    // The states given to onBluetoothServiceStateChanged.
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;
    private static final int STATE_DISCONNECTED = 4;

    private static BluetoothLEController sInstance;

    private Context mContext;
    private BluetoothAdapter mAdapter;
    private BluetoothLEListener mListener;
    private BluetoothGatt mGatt;
    private boolean mScanning;
    // Devices seen by the scan, by address, so connect uses the very device that was found.
    private final Map<String, BluetoothDevice> mFoundDevices = new HashMap<>();

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothLEListener listener = mListener;
            if (!mScanning || listener == null) return;
            BluetoothDevice device = result.getDevice();
            mFoundDevices.put(device.getAddress(), device);
            byte[] scanRecord = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
            listener.onActionDeviceFound(device, (short) result.getRssi(), scanRecord);
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                mGatt = gatt;
                notifyState(STATE_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                notifyState(STATE_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothLEListener listener = mListener;
            if (status == BluetoothGatt.GATT_SUCCESS && listener != null) {
                listener.onDiscoveringServices(gatt.getServices());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BluetoothLEListener listener = mListener;
            if (status == BluetoothGatt.GATT_SUCCESS && listener != null) {
                listener.onWriteData(characteristic);
            }
        }

        // Android calls this form for every notification (also on API 33+, after the form with a value).
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BluetoothLEListener listener = mListener;
            if (listener != null) {
                listener.onDataChanged(characteristic);
            }
        }
    };

    public static synchronized BluetoothLEController getInstance() {
        if (sInstance == null) {
            sInstance = new BluetoothLEController();
        }
        return sInstance;
    }

    /** Binds the controller to the device's Bluetooth adapter (none when the device has no Bluetooth). */
    public BluetoothLEController build(Context context) {
        mContext = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager != null ? manager.getAdapter() : null;
        return this;
    }

    public boolean isAvailable() {
        return mAdapter != null;
    }

    public boolean isSupportBLE() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isEnabled() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    /** Asks the adapter to turn on; the system then broadcasts BluetoothAdapter.ACTION_STATE_CHANGED. */
    public boolean openBluetooth() {
        return mAdapter != null && mAdapter.enable();
    }

    public void setBluetoothListener(BluetoothLEListener listener) {
        mListener = listener;
    }

    public boolean startScan() {
        BluetoothLeScanner scanner = mAdapter != null ? mAdapter.getBluetoothLeScanner() : null;
        if (scanner == null || mScanning) {
            return false;
        }
        // Set first: the scanner may report a device, and the app cancel the scan, inside startScan.
        mScanning = true;
        scanner.startScan(mScanCallback);
        return true;
    }

    public boolean cancelScan() {
        if (!mScanning) {
            return false;
        }
        mScanning = false;
        BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
        return true;
    }

    /** Connects to the device; states and discovered services come through the listener. */
    public void connect(String address) {
        BluetoothDevice device = mFoundDevices.get(address);
        if (device == null) {
            device = mAdapter.getRemoteDevice(address);
        }
        if (mGatt != null) {
            mGatt.close();
        }
        notifyState(STATE_CONNECTING);
        mGatt = device.connectGatt(mContext, false, mGattCallback);
    }

    public void disconnect() {
        if (mGatt != null) {
            mGatt.disconnect();
        }
    }

    public void release() {
        cancelScan();
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
        mListener = null;
        mFoundDevices.clear();
    }

    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        return mGatt != null && mGatt.setCharacteristicNotification(characteristic, enable);
    }

    public boolean write(BluetoothGattCharacteristic characteristic) {
        return mGatt != null && mGatt.writeCharacteristic(characteristic);
    }

    public boolean write(BluetoothGattDescriptor descriptor) {
        return mGatt != null && mGatt.writeDescriptor(descriptor);
    }

    private void notifyState(int state) {
        BluetoothLEListener listener = mListener;
        if (listener != null) {
            listener.onBluetoothServiceStateChanged(state);
        }
    }
}
