/*
 * Robolectric tests of the Add Device screen, reached from the first Settings row. The first test
 * follows a full scan: the searching dialog, a result list without duplicates that leaves out one
 * of the names, the scan ending after 3 s, and a tapped row saved as "mac" and connected. It then
 * checks that the list empties and a new scan starts after a disconnect. The second test checks
 * that scanning waits until both location permissions are granted in one result.
 */
package com.peldevia.lightsheep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.peldevia.lightsheep.App;
import com.peldevia.lightsheep.Lamp;
import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.utils.UtilSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings > Add Device scans for lamps, and a tapped one is saved and connected.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Test
    public void scanListsLampsOnceAndTheTappedOneConnects() {
        // Both permissions are held up front, so requestPermission calls permissionSuccess at once
        // and scanning starts with no prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Lamp.startService();
        main.findViewById(R.id.tv_settings).performClick();
        Lamp.idle(0);
        RecyclerView settings = main.findViewById(R.id.recy_list);
        settings.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Row 0 of the settings list starts Add Device; the recorded Intent is used to build the
        // activity as Android would.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddDeviceActivity.class.getName(), intent.getComponent().getClassName());
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
        Dialog searching = ShadowDialog.getLatestDialog();
        assertTrue(searching.isShowing());
        assertEquals("搜索中……", ((TextView) searching.findViewById(R.id.tv_loading)).getText().toString());

        scanned(Lamp.ADDRESS, "BLE_lamp");
        scanned("00:11:22:33:44:66", "Headphones");
        // Of these three names, only BLE_lamp and Sound-2 end up in the list; Headphones is left
        // out.
        scanned("00:11:22:33:44:77", "Sound-2");
        BluetoothDevice again = ShadowBluetoothDevice.newInstance(Lamp.ADDRESS);
        shadowOf(again).setName("BLE_lamp");
        // A second report for an address already listed adds no row, so the count below stays 2.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(again, -50, new byte[0]);
        Lamp.idle(3000);
        assertFalse(searching.isShowing());
        // After 3 s the scan has stopped, leaving no LE callback registered, and the searching
        // dialog has closed.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        RecyclerView list = activity.findViewById(R.id.recy_list_device);
        assertEquals("BLE_lamp", name(list, 0));
        assertEquals("Sound-2", name(list, 1));
        assertEquals(2, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // A tap saves the row's address at once, before any connection; tapping row 0 afterwards
        // replaces it with the lamp's address and shows a connecting dialog.
        assertEquals("00:11:22:33:44:77", UtilSharedPreference.getStringValue(activity, "mac"));
        Lamp.idle(0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Lamp.ADDRESS, UtilSharedPreference.getStringValue(activity, "mac"));
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());

        Lamp lamp = Lamp.answer();
        assertTrue(App.getInstance().getIBLE().getConnectStatus());
        assertFalse(connecting.isShowing());
        // Once connected, the list shrinks to the connected lamp, and that row shows its
        // tv_connect mark.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("BLE_lamp", name(list, 0));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_connect).getVisibility());

        shadowOf(lamp.gatt).notifyDisconnection(Lamp.ADDRESS);
        Lamp.idle(2000);
        // 2 s after the disconnect, the list is empty and exactly one new scan callback is
        // registered.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
    }

    @Test
    public void scanWaitsForBothLocationPermissions() {
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        // Nothing is granted this time, so onCreate asks for both location permissions and does
        // not scan.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // One denied result, and an empty result array from a cancelled request, each leave
        // scanning off and show no dialog.
        activity.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(100, asked, new int[0]);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
        // Only a result with every entry granted reaches permissionSuccess, which starts the scan
        // and shows the searching dialog.
        activity.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private void scanned(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Robolectric's getSingleLeScanCallback fails unless exactly one scan callback is
        // registered, so each call also checks that the scan is still running.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
    }

    private static String name(RecyclerView list, int position) {
        // The row must already be laid out, because findViewHolderForAdapterPosition gives null
        // for a position that is not bound.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name)).getText().toString();
    }
}
