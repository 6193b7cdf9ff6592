/*
 * Drives the location plugin through the bridge as the page would: permissions granted up front or
 * answered through a simulated system dialog, the dialog and settings round trip when location is
 * off, listener registration on the GPS and network providers, and removal when an activity is
 * destroyed. The shadow location manager plays the providers, and a SharedPreferences file named
 * LocationManager holds an isListenerAttached_ flag per provider that assertListeners checks
 * against the real listener count. Tests that expect listeners grant permission and enable the
 * network provider before calling startLocation.
 */
package cl.sii.movil.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import cl.sii.eboleta.BridgeTestCase;
import cl.sii.eboleta.MainActivity;
import cl.sii.eboleta.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

public class EboletaLocationPluginTest extends BridgeTestCase {
    static final String GPS = LocationManager.GPS_PROVIDER;
    static final String NETWORK = LocationManager.NETWORK_PROVIDER;

    /**
     * Returns null while the plugin still waits on a permission answer or the settings screen.
     */
    JSONObject startLocation() throws Exception {
        return call("EboletaLocationPlugin", "startLocation", "{}");
    }

    /**
     * Only the data object is returned, so this throws if the answer is pending or lacks data.
     */
    JSONObject getLocation() throws Exception {
        return call("EboletaLocationPlugin", "getLocation", "{}").getJSONObject("data");
    }

    void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Answers the pending permission request as the system dialog would. */
    void answerPermissionRequest(boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Comparing sets accepts both permissions in any order, and fails if either is missing or
        // another is added.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)),
                new HashSet<>(Arrays.asList(request.requestedPermissions)));
        // Permission is granted on the shadow app before the result arrives, so any later
        // permission check by the plugin sees it.
        if (granted) grantPermissions();
        // 0 and -1 are the platform's granted and denied result codes, sent for both permissions.
        int result = granted ? 0 : -1;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result, result});
    }

    static Location location(String provider, double latitude, double longitude, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The tests give each later fix a larger time, for example 1_000, then 200_000, then
        // 400_000.
        location.setTime(time);
        return location;
    }

    void assertLocation(double latitude, double longitude) throws Exception {
        JSONObject location = getLocation();
        assertEquals(latitude, location.getDouble("latitude"), 0);
        assertEquals(longitude, location.getDouble("longitude"), 0);
    }

    static void assertRejected(JSONObject answer) throws Exception {
        assertFalse(answer.getBoolean("success"));
        assertEquals("Permisos no asignados.", answer.getJSONObject("error").getString("message"));
        // The error code comes back as the string "0", not a number.
        assertEquals("0", answer.getJSONObject("error").getString("code"));
    }

    /**
     * perProvider is the expected listener count per provider; the flag must be true when it is 1
     * and false or absent when it is 0.
     */
    void assertListeners(int perProvider) {
        SharedPreferences flags = app.getSharedPreferences("LocationManager", 0);
        for (String provider : new String[] {GPS, NETWORK}) {
            assertEquals(provider, perProvider, locationManager.getLocationUpdateListeners(provider).size());
            assertEquals(provider, perProvider == 1, flags.getBoolean("isListenerAttached_" + provider, false));
        }
    }

    @Test
    public void getLocationGivesTheLastKnownFixThenTheNewestUpdate() throws Exception {
        grantPermissions();
        locationManager.setProviderEnabled(NETWORK, true);
        // The last known GPS fix is the first answer after startLocation and also what the
        // helper's setup location holds.
        locationManager.setLastKnownLocation(GPS, location(GPS, -33.45, -70.66, 1_000));
        assertTrue(startLocation().getBoolean("success"));
        assertLocation(-33.45, -70.66);
        EboletaLocationPlugin plugin = (EboletaLocationPlugin) bridge.getPlugin("EboletaLocationPlugin").getInstance();
        assertEquals(-33.45, plugin.locationHelper.getLocationSetup().getLatitude(), 0);

        locationManager.simulateLocation(location(GPS, -36.82, -73.05, 200_000));
        assertLocation(-36.82, -73.05);
        // A newer network fix replaces the GPS one, so getLocation follows the latest update from
        // either provider.
        locationManager.simulateLocation(location(NETWORK, -23.65, -70.4, 400_000));
        assertLocation(-23.65, -70.4);
    }

    @Test
    public void startLocationWithPermissionRegistersEachListenerOnce() throws Exception {
        grantPermissions();
        locationManager.setProviderEnabled(NETWORK, true);
        assertTrue(startLocation().getBoolean("success"));
        // A second startLocation still succeeds but must not register a second listener on either
        // provider.
        assertTrue(startLocation().getBoolean("success"));
        assertListeners(1);
    }

    @Test
    public void flagsLeftByAnEarlierProcessDoNotStopRegistration() throws Exception {
        // commit writes the stale flags before a fresh activity and plugin start, as a restarted
        // process would find them.
        app.getSharedPreferences("LocationManager", 0).edit()
                .putBoolean("isListenerAttached_" + GPS, true).putBoolean("isListenerAttached_" + NETWORK, true).commit();
        startActivity();
        grantPermissions();
        locationManager.setProviderEnabled(NETWORK, true);
        assertTrue(startLocation().getBoolean("success"));
        assertListeners(1);
    }

    @Test
    public void missingPermissionIsRequestedThenGrantedGoesOn() throws Exception {
        // Without permission the call stays pending and a permission request is made instead.
        assertNull(startLocation());
        answerPermissionRequest(true);
        // answer() reads the reply for the same callback id once the request result is delivered.
        assertTrue(answer().getBoolean("success"));
        // Only GPS is checked, since the network provider is not enabled in this test.
        assertEquals(1, locationManager.getLocationUpdateListeners(GPS).size());
    }

    @Test
    public void missingPermissionDeniedRejectsTheCall() throws Exception {
        assertNull(startLocation());
        answerPermissionRequest(false);
        assertRejected(answer());
        assertListeners(0);
    }

    /** Shows the location dialog, presses Aceptar and returns from the settings screen. */
    void goThroughLocationSettings(boolean turnedOn) throws Exception {
        // With location off, startLocation shows the activation dialog before asking for
        // permissions.
        locationManager.setLocationEnabled(false);
        assertNull(startLocation());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled, so the positive button is the only way on that these
        // tests use.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Solicitud para activar ubicación", shadowOf(dialog).getTitle());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString().contains("\"Usar ubicación\""));
        assertEquals("Aceptar", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing Aceptar opens the settings screen but still leaves the call pending.
        assertNull(answer());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        locationManager.setLocationEnabled(turnedOn);
        // The result is always RESULT_CANCELED, so the outcome hangs on the location state set
        // just before it, not on the result code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void locationStillOffAfterSettingsRejectsTheCall() throws Exception {
        goThroughLocationSettings(false);
        assertRejected(answer());
        // With location still off the plugin rejects at once and never asks for permission.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void locationTurnedOnInSettingsGoesOnToThePermissions() throws Exception {
        goThroughLocationSettings(true);
        // Turning location on leads to the permission request, with the call still pending until
        // it is answered.
        assertNull(answer());
        answerPermissionRequest(true);
        assertTrue(answer().getBoolean("success"));
    }

    @Test
    public void destroyingTheActivityRemovesTheListeners() throws Exception {
        grantPermissions();
        locationManager.setProviderEnabled(NETWORK, true);
        assertTrue(startLocation().getBoolean("success"));
        // The activity is taken through pause and stop to destroy, and both listeners and flags
        // must be gone.
        controller.pause().stop().destroy();
        assertListeners(0);
    }

    @Test
    public void eachDestroyedActivityRemovesItsOwnListeners() throws Exception {
        grantPermissions();
        locationManager.setProviderEnabled(NETWORK, true);
        assertTrue(startLocation().getBoolean("success"));
        ActivityController<MainActivity> first = controller;
        // The second activity gets its own bridge and plugin and never calls startLocation.
        startActivity();
        controller.pause().stop().destroy();
        first.pause().stop().destroy();
        // Destroying the newer activity first, then the one that registered, must leave no
        // listeners and no flags set.
        assertListeners(0);
    }
}
