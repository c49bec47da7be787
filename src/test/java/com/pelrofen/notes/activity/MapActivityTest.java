/*
 * Runs MapActivity with every location provider turned off, so its position has to come from the
 * LocationServer that HttpConnectionFactory is pointed at through a system property. Tests feed a
 * cell and Wi-Fi scan results to the telephony and Wi-Fi shadows and add matching entries on the
 * server. locate then builds the activity and polls until its locateFinished flag is set. After
 * that the test checks the loaded map URL, the picture returned by done, or the failure toast.
 */
package com.pelrofen.notes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;

import com.hosecar.trainsimulate.R;
import com.pelrofen.location.LocationService;
import com.pelrofen.net.HttpConnectionFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import locationserver.LocationServer;

/** The map picker locates through the location service and the stand-in lookup server. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    private LocationServer server;
    /**
     * Stays null until locate builds the activity, so tearDown only destroys an activity that was
     * built.
     */
    private ActivityController<MapActivity> controller;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new LocationServer();
        // Set before any activity starts and cleared in tearDown, so it does not carry over to
        // other test classes.
        System.setProperty(HttpConnectionFactory.SERVER_PROPERTY, server.address());
        // No satellite or network provider: the position comes from the lookup server.
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locations.getAllProviders()) {
            shadowOf(locations).setProviderEnabled(provider, false);
        }
        // Robolectric hands this service's binder to any bindService on the application for the
        // LocationService component.
        LocationService service = Robolectric.setupService(LocationService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, LocationService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Closing the map picker unbinds the location service cleanly.
            controller.pause().stop().destroy();
            // Idling runs the work posted during destroy before the server is stopped.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.clearProperty(HttpConnectionFactory.SERVER_PROPERTY);
        server.stop();
    }

    private MapActivity locate() throws InterruptedException {
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity activity = controller.get();
        // Polls at most 500 rounds of 20 ms, about 10 seconds, idling the main looper each round
        // so callbacks delivered to it can run.
        for (int i = 0; i < 500 && !activity.locateFinished; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more pause and idle after the flag is set let work posted after it run before the
        // caller asserts.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void onCell(int lac, int cellId) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperator("46000");
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        GsmCellLocation cell = new GsmCellLocation();
        // The cell is reported as a GSM cell location on an LTE network, under operator 46000,
        // with the lac and cell id passed in.
        cell.setLacAndCid(lac, cellId);
        shadowOf(telephony).setCellLocation(cell);
    }

    /** A cell tower in the server's table gives the map, and done returns a picture of it. */
    @Test
    public void locatesByCellAndReturnsPicture() throws Exception {
        // The first two arguments joined give the operator string set by onCell, and 4100 and
        // 12345 match the cell passed to it.
        server.addCell("460", "00", 4100, 12345, 31.25, 121.5, 500);
        onCell(4100, 12345);
        MapActivity activity = locate();
        // map_url is filled in with the latitude and longitude from the server's entry.
        assertEquals(activity.getString(R.string.map_url, 31.25, 121.5),
                shadowOf(activity.webView).getLastLoadedUrl());

        // Robolectric's web view keeps no frame; it gets the size a device would give it.
        for (String edge : new String[] {"mRight", "mBottom"}) {
            // getWidth and getHeight are mRight - mLeft and mBottom - mTop, so with left and top
            // at 0 both become 320, giving the picture a nonzero size.
            Field field = View.class.getDeclaredField(edge);
            field.setAccessible(true);
            field.setInt(activity.webView, 320);
        }
        activity.findViewById(R.id.map_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent's data is a file path; a nonempty file shows the picture was written.
        assertTrue(new File(shadowOf(activity).getResultIntent().getData().getPath()).length() > 0);
    }

    /** Without a known cell, the strongest named Wi-Fi access point is looked up. */
    @Test
    public void locatesByWifi() throws Exception {
        server.addWifi("00:11:22:33:44:55", 48.85, 2.35, 80);
        onCell(1, 1);
        ScanResult weak = new ScanResult();
        weak.BSSID = "66:77:88:99:aa:bb";
        weak.SSID = "cafe";
        weak.level = -90;
        ScanResult strong = new ScanResult();
        strong.BSSID = "00:11:22:33:44:55";
        strong.SSID = "office";
        // -40 is a stronger signal than -90, so office is the access point expected to be looked
        // up, and its BSSID is the one registered on the server.
        strong.level = -40;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(java.util.Arrays.asList(weak, strong));
        MapActivity activity = locate();
        assertEquals(activity.getString(R.string.map_url, 48.85, 2.35),
                shadowOf(activity.webView).getLastLoadedUrl());
    }

    /** A position nobody knows ends in the failure message, with the progress hidden. */
    @Test
    public void failedLocationShowsMessage() throws Exception {
        onCell(1, 1);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // With no scan results and a cell the server does not know, neither lookup finds an entry.
        shadowOf(wifi).setScanResults(Collections.<ScanResult>emptyList());
        MapActivity activity = locate();
        assertEquals(activity.getString(R.string.a_msg_locate_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.map_progress).getVisibility());
    }
}
