/*
 * Listens to a Bluetooth LE scan and keeps only iBeacon advertisements whose UUID is in the list
 * BeaconParser stored. Each beacon in sight has a timer Runnable in the seen map. The first
 * sighting creates that Runnable and queues a hit, and every sighting reposts it on the
 * main-thread handler. After LOST_AFTER_MILLIS without a sighting, the Runnable removes the beacon
 * and queues an exit. start must succeed first, because it sets the context the callbacks use.
 */
package ie.nordavex.extremepush.beacons;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import ie.nordavex.extremepush.message.ConnectionManager;
import ie.nordavex.extremepush.util.AppSettings;

/**
 * Watches the Bluetooth LE scan for iBeacon advertisements of the UUIDs the server named, and
 * reports a beacon's first sighting as a hit and, once it has gone unseen for a while, its exit.
 */
public class BeaconScanner extends ScanCallback {

    /**
     * Thirty seconds without a sighting counts as leaving.
     */
    private static final long LOST_AFTER_MILLIS = 30000;
    /**
     * There is one shared scanner, so the seen map spans every scan.
     */
    private static final BeaconScanner instance = new BeaconScanner();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The beacons in sight, each with what reports it lost when it is not seen again in time. */
    private final Map<String, Runnable> seen = new HashMap<>();
    /**
     * Holds the application context, so no activity is kept. It stays null until start gets past
     * both checks.
     */
    private Context context;

    public static BeaconScanner getInstance() {
        return instance;
    }

    /** Without the location permission, or without Bluetooth on, nothing is scanned (as LocationTracker). */
    @SuppressWarnings("MissingPermission")
    public void start(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || adapter.getBluetoothLeScanner() == null) {
            return;
        }
        // Set before startScan, so the first result already has a context.
        this.context = context.getApplicationContext();
        adapter.getBluetoothLeScanner().startScan(this);
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        // Apple's manufacturer data: 0x02 0x15, the proximity UUID, major, minor and the power
        byte[] data = result.getScanRecord() == null ? null : result.getScanRecord().getManufacturerSpecificData(0x004C);
        // 22 bytes is 2 prefix bytes, 16 UUID bytes, 2 major bytes and 2 minor bytes. The power
        // byte after them is not read, so it is not required.
        if (data == null || data.length < 22 || data[0] != 0x02 || data[1] != 0x15) {
            return;
        }
        // Wraps the 20 bytes after the prefix, which are read below in ByteBuffer's default
        // big-endian order.
        ByteBuffer buffer = ByteBuffer.wrap(data, 2, 20);
        // Two longs make the UUID, which is upper-cased to match the stored list. Masking with
        // 0xFFFF reads major and minor as unsigned values, so bytes FF FF give 65535, not -1.
        final Beacon beacon = new Beacon(new UUID(buffer.getLong(), buffer.getLong()).toString().toUpperCase(),
                buffer.getShort() & 0xFFFF, buffer.getShort() & 0xFFFF);
        // The stored list is read again on every result, so a new list from BeaconParser applies
        // at once. A UUID that is not listed is ignored.
        if (!Arrays.asList(TextUtils.split(AppSettings.getBeaconUuids(context), ",")).contains(beacon.uuid)) {
            return;
        }
        final String key = beacon.uuid + "/" + beacon.major + "/" + beacon.minor;
        Runnable lost = seen.get(key);
        // A beacon missing from the map is a new sighting: its exit Runnable is made and stored,
        // and a hit is queued once per stay.
        if (lost == null) {
            lost = new Runnable() {
                @Override
                public void run() {
                    seen.remove(key);
                    ConnectionManager.getInstance().queueBeaconExit(context, beacon, System.currentTimeMillis());
                }
            };
            seen.put(key, lost);
            ConnectionManager.getInstance().queueBeaconHit(context, beacon, System.currentTimeMillis());
        }
        // Each sighting pushes the exit back. For a beacon seen at 0 s and again at 20 s, the exit
        // runs at 50 s unless it is seen again before then.
        handler.removeCallbacks(lost);
        handler.postDelayed(lost, LOST_AFTER_MILLIS);
    }
}
