/*
 * Capacitor plugin class with a helper that converts Bundle extras to a JSObject, and a
 * startActivityForResult override that only delegates to Plugin.
 */
package cl.sii.movil;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;

public class EboletaPlugin extends Plugin {
    static String TAG = "EboletaPlugin";

    public static JSObject bundToJson(Bundle extras) {
        JSObject ret = new JSObject();
        try {
            for (String key : extras.keySet()) {
                ret.put(key, JSObject.wrap(extras.get(key)));
            }
        } catch(Exception e) {
            // A null bundle or a failing key is logged here, and whatever was copied before,
            // possibly nothing, is returned.
            Log.e(TAG,"bundToJson error",e);
        }
        return ret;
    }

    @Override
    public void startActivityForResult(PluginCall call, Intent intent, int requestCode) {
        super.startActivityForResult(call, intent, requestCode);
    }
}
