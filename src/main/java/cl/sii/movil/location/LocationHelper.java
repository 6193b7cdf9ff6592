/*
 * Gets a device location through Android's LocationManager by registering GPS and network
 * listeners and reading each provider's last known fix. getLocationSetup checks which providers
 * are enabled, sets canGetLocation and then calls checkLocation, which registers listeners and
 * updates the shared loc, latitude and longitude fields; the listeners keep overwriting those same
 * fields later. Whether a listener is registered is tracked by flags in SharedPreferences, cleared
 * by the constructor and by stopLocationListeners. Setup must come before reads, and getLatitude
 * and getLongitude return -1 until a fix has arrived.
 */
package cl.sii.movil.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

public class LocationHelper {
    public static class CustomLocationException extends Exception {

        public CustomLocationException(String msg) {
            super(msg);
        }
    }


    /**
     * Serves both as the log tag and as the SharedPreferences file name, so renaming it orphans
     * the stored attach flags.
     */
    static final String TAG = "LocationManager";

    Context ctx = null;
    boolean checkGPS = false;
    boolean checkNetwork = false;
    boolean canGetLocation = false;

    /**
     * Latest fix from setup or from a listener; latitude and longitude start at -1 as a no-fix
     * marker and keep their last values when loc later becomes null.
     */
    Location loc;
    double latitude = -1;
    double longitude = -1;
    protected LocationManager locationManager = null;

    // The minimum distance to change updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60; //1 minute

    public LocationHelper(Context context){
        this.ctx = context;
        locationManager = (LocationManager) ctx
                .getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Listeners die with their helper and its process, so a new helper starts with the flags
        // cleared.
        setListenerAttached(ctx, LocationManager.GPS_PROVIDER, false);
        setListenerAttached(ctx, LocationManager.NETWORK_PROVIDER, false);
    }

    /**
     * The attach flags live in SharedPreferences named by TAG, one key per provider, such as
     * "isListenerAttached_gps". While a flag is true, a repeated setup skips registration.
     */
    public static boolean hasListenerAttached(Context ctx,String provider)
    {
        SharedPreferences pref = ctx.getApplicationContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);

        // A missing key reads as false, so a provider that was never flagged counts as not
        // attached.
        return pref.getBoolean("isListenerAttached_"+provider, false);
    }

    public static void setListenerAttached(Context ctx,String provider,boolean isAlreadyAttached)
    {
        SharedPreferences pref = ctx.getApplicationContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = pref.edit();
        prefsEdit.putBoolean("isListenerAttached_"+provider, isAlreadyAttached);
        // commit writes synchronously on the calling thread before returning.
        prefsEdit.commit();
    }

    /**
     * Both listeners write into the same loc, latitude and longitude fields, so whichever provider
     * reports last wins.
     */
    LocationListener netListener = new LocationListener(){

        @Override
        public void onLocationChanged(Location loc) {
            LocationHelper.this.loc = loc;
            // A null location leaves the previous coordinates in place.
            if(LocationHelper.this.loc != null){
                latitude = LocationHelper.this.loc.getLatitude();
                longitude = LocationHelper.this.loc.getLongitude();
            }
            Log.d(TAG,"netListener: "+latitude+" : "+longitude);
        }
    };


    LocationListener gpsListener = new LocationListener(){

        @Override
        public void onLocationChanged(Location loc) {
            LocationHelper.this.loc = loc;
            if(LocationHelper.this.loc != null){
                latitude = LocationHelper.this.loc.getLatitude();
                longitude = LocationHelper.this.loc.getLongitude();
            }
            Log.d(TAG,"gpsListener: "+latitude+" : "+longitude);
        }
    };

    @SuppressLint("MissingPermission")
    private Location checkLocation(){
        // Without a prior getLocationSetup that found a provider, this returns the cached loc,
        // which is null before any fix.
        if(!canGetLocation)
        {
            Log.d(TAG,"getLocation No Service Provider is available !canGetLocation");
            return this.loc;
        }
        try{


            if(checkGPS)
            {
                // With neither location permission, the GPS branch returns null at once and the
                // network branch is never reached.
                if ((ActivityCompat.checkSelfPermission(ctx.getApplicationContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        && (ActivityCompat.checkSelfPermission(ctx.getApplicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
                {
                    return null;
                }

                if (locationManager != null) {
                    if(!hasListenerAttached(ctx.getApplicationContext(),LocationManager.GPS_PROVIDER)) {
                        // Asks for updates at most once a minute or every 10 meters; the flag is
                        // set only after this returns, so a throw leaves it false.
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, gpsListener);
                        setListenerAttached(ctx.getApplicationContext(), LocationManager.GPS_PROVIDER, true);
                    }
                    // Overwrites loc even with null, so a missing GPS fix discards any earlier
                    // value set by a listener.
                    loc = locationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    if (loc != null) {
                        latitude = loc.getLatitude();
                        longitude = loc.getLongitude();
                    }
                }
            }

            if(checkNetwork)
            {
                // Unlike the GPS branch, missing permissions here skip only the registration; the
                // coordinates below still come from whatever loc holds.
                if ((ActivityCompat.checkSelfPermission(ctx.getApplicationContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        || (ActivityCompat.checkSelfPermission(ctx.getApplicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
                {
                    if (locationManager != null) {
                        if(!hasListenerAttached(ctx.getApplicationContext(),LocationManager.NETWORK_PROVIDER)) {
                            locationManager.requestLocationUpdates(
                                    LocationManager.NETWORK_PROVIDER,
                                    MIN_TIME_BW_UPDATES,
                                    MIN_DISTANCE_CHANGE_FOR_UPDATES, netListener);
                            setListenerAttached(ctx.getApplicationContext(),LocationManager.NETWORK_PROVIDER,true);
                        }
                        // When both providers are enabled, a network fix replaces the GPS fix.
                        Location netLoc = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (netLoc != null) loc = netLoc;
                    }
                }
                // If the network fix was null, the GPS fix still held in loc supplies the
                // coordinates.
                if (loc != null) {
                    latitude = loc.getLatitude();
                    longitude = loc.getLongitude();
                }
            }
        }catch(Exception e){
            // Any exception, such as a SecurityException from a revoked permission, is printed and
            // the current loc is returned.
            e.printStackTrace();
        }
        return loc;
    }

    public Location getLocationSetup(){
        try{
            // Provider states are read fresh on every call, so a provider turned on later is
            // picked up by calling this again.
            checkGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            checkNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers disabled, returns null without touching canGetLocation or the
            // cached loc.
            if(!checkGPS && !checkNetwork){
                Log.d(TAG,"getLocationSetup No Service Provider is available checkGPS:" + checkGPS + " checkNetwork:" + checkNetwork);
                return null;
            }

            // Must be set before checkLocation, which returns early while it is false; nothing
            // here ever sets it back to false.
            this.canGetLocation = true;

            this.loc =checkLocation();

        }catch(Exception e){
            e.printStackTrace();
        }
        return this.loc;
    }

    public double getLongitude(){
        // Re-reads from loc instead of trusting the field, though the listeners already keep both
        // in step.
        if(loc!=null) longitude = loc.getLongitude();
        return longitude;
    }

    public double getLatitude(){
        if(loc!=null) latitude = loc.getLatitude();
        return latitude;
    }

    @SuppressLint("MissingPermission")
    public void stopLocationListeners() {
        try {
            if(locationManager == null) return;
            // Each listener is removed only while a location permission is still granted, but both
            // flags are cleared regardless, so a later setup registers again.
            if ((ActivityCompat.checkSelfPermission(ctx.getApplicationContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    || (ActivityCompat.checkSelfPermission(ctx.getApplicationContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

                if (locationManager != null) {
                    locationManager.removeUpdates(gpsListener);
                }

            }
            setListenerAttached(ctx.getApplicationContext(), LocationManager.GPS_PROVIDER, false);
            if ((ActivityCompat.checkSelfPermission(ctx.getApplicationContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    || (ActivityCompat.checkSelfPermission(ctx.getApplicationContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

                if (locationManager != null) {
                    locationManager.removeUpdates(netListener);
                }
            }
            setListenerAttached(ctx.getApplicationContext(),LocationManager.NETWORK_PROVIDER,false);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public boolean isLocationEnable(){
        // Looks up its own LocationManager instead of the field, and unlike getLocationSetup it
        // changes neither canGetLocation nor checkGPS.
        LocationManager locationManager = (LocationManager)
                ctx.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isGPSProvider || isNetworkProvider;
    }

    /**
     * Reports whether any setup call found an enabled provider; it is not re-evaluated when
     * providers are turned off.
     */
    public boolean canGetLocation(){
        return this.canGetLocation;
    }
}
