/*
 * Exposes device location to a Capacitor web layer. startLocation first makes sure the location
 * service is on, showing a dialog that opens the system location settings if it is off. It then
 * asks for fine and coarse location permission, and only once both hold does it call
 * LocationHelper.getLocationSetup and resolve the call. The prev flag marks a second pass, after
 * the user has come back from settings or answered the permission prompt, where a failing check
 * rejects instead of prompting again. getLocation reads coordinates from the same helper created
 * in load.
 */
package cl.sii.movil.plugin;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import cl.sii.eboleta.R;
import cl.sii.movil.EboletaPlugin;
import cl.sii.movil.location.LocationHelper;

import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

@CapacitorPlugin(
        name = "EboletaLocationPlugin",
        permissions = { @Permission (alias = "location", strings = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }) }
)
public class EboletaLocationPlugin extends EboletaPlugin {
    static final String TAG = "EboletaLocationPlugin";
    // Null until load runs; getLocation, the setup chain and handleOnDestroy all dereference it.
    LocationHelper locationHelper;

    @Override
    public void load() {
        locationHelper = new LocationHelper( getActivity() );
    }

    @PluginMethod
    public void getLocation(PluginCall call) {
        // Returns whatever the helper currently holds; getLocationSetup is only reached through
        // startLocation's chain, not from here.
        JSObject ret = new JSObject();

        ret.put("latitude", locationHelper.getLatitude() );
        ret.put("longitude", locationHelper.getLongitude() );

        call.resolve(ret);
    }

    @PluginMethod
    public void startLocation(PluginCall call) {
        try {
            // First pass, so a disabled location service opens the dialog instead of rejecting.
            checkLocationSettings(call, false );
        }catch (Exception ex) {
            Log.e(TAG, "Error al iniciar geolocalizacion", ex);
            call.reject("Error al iniciar geolocalizacion", "0");
        }
    }

    private void checkPermisions(PluginCall call, boolean prev ) {
        try {
            if( getPermissionState("location") != PermissionState.GRANTED  ) {
                //No tiene permisos
                if (prev) {
                    Log.d(TAG, "checkPermisions prev true");
                    call.reject("Permisos no asignados.", "0");
                    // The reject has already settled the call; the throw only jumps to the catch
                    // below, which logs it.
                    throw new LocationHelper.CustomLocationException("Permisos no asignados.");
                }
                // Capacitor calls locationPermsCallback with this same call once the user answers.
                requestPermissionForAlias("location", call, "locationPermsCallback");
            }else {
                locationHelper.getLocationSetup();
                call.resolve();
            }
        }catch (Exception ex) {
            Log.w(TAG, "checkPermisions ex", ex);
        }
    }

    @PermissionCallback
    private void locationPermsCallback(PluginCall call) {
        // With prev true, a second failed check rejects with code "0" rather than prompting again.
        checkPermisions( call, true );
    }

    private void checkLocationSettings(PluginCall call, boolean prev) {
        try {
            if( !locationHelper.isLocationEnable() ) {
                if (prev) {
                    Log.d(TAG, "checkLocationSettings prev true");
                    call.reject("Permisos no asignados.", "0");
                    throw new LocationHelper.CustomLocationException("Permisos no asignados.");
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
                final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                View dialogView = inflater.inflate( R.layout.common_dialog, null);
                builder.setView(dialogView);
                builder.setTitle("Solicitud para activar ubicación");
                final TextView dialogTextView = dialogView.findViewById( R.id.tv_msg );
                dialogTextView.setText("Aplicación requiere activar ubicación, favor presione aceptar y luego en configuraciones active la opción de \"Usar ubicación\"");
                // Without a cancel path, the only way out of the dialog is Aceptar, which leads to
                // the settings screen and its callback.
                builder.setCancelable( false );
                builder.setPositiveButton("Aceptar", (dialog, which) -> {
                    // The activity result is not inspected; openLocationSettingsRes re-reads the
                    // real service state instead.
                    startActivityForResult(call, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), "openLocationSettingsRes");
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                // Permissions are checked only after the service is confirmed on, so the order is
                // service first, then permission.
                checkPermisions(call, false);
            }
        }catch (Exception ex) {
            Log.w(TAG, "checkLocationSettings ex", ex );
        }
    }

    @ActivityCallback
    private void openLocationSettingsRes(PluginCall call, ActivityResult result ) {
        // Rechecks with prev true: if the service is still off the call is rejected; if it is on,
        // permission checking starts with prev false, so a permission prompt can still follow.
        try {
            //Chequea si el modulo de ubicación fue activo
            checkLocationSettings(call, true );
        }catch (Exception ex) {
            Log.w(TAG, "openLocationSettingsRes ex", ex );
        }
    }

    @Override
    protected void handleOnDestroy() {
        // Stops the listeners the helper registered, so updates do not continue after the plugin
        // is destroyed.
        locationHelper.stopLocationListeners();
    }
}
