// Stand-in for LMBluetoothSdk (co.lujun:lmbluetoothsdk), because it is not served; only the members
// the app uses.
package co.lujun.lmbluetoothsdk.base;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * What BluetoothLEController reports. The stand-in controller calls onActionDeviceFound,
 * onBluetoothServiceStateChanged, onDiscoveringServices, onWriteData and onDataChanged; the other
 * methods are here because the app implements them.
 */
public interface BluetoothLEListener {

    void onActionStateChanged(int preState, int state);

    void onActionDiscoveryStateChanged(String discoveryState);

    void onActionScanModeChanged(int preScanMode, int scanMode);

    /** state: 2 connecting, 3 connected, 4 disconnected. */
    void onBluetoothServiceStateChanged(int state);

    void onActionDeviceFound(BluetoothDevice device, short rssi, byte[] scanRecord);

    void onReadData(BluetoothGattCharacteristic characteristic);

    /** A write to the characteristic went through; it still holds the value written. */
    void onWriteData(BluetoothGattCharacteristic characteristic);

    /** The device notified a new value of the characteristic. */
    void onDataChanged(BluetoothGattCharacteristic characteristic);

    void onDiscoveringCharacteristics(List<BluetoothGattCharacteristic> characteristics);

    void onDiscoveringServices(List<BluetoothGattService> services);
}
