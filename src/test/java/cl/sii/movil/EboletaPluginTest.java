/*
 * Tests two helpers of EboletaPlugin, the type of the instance the bridge holds under
 * EboletaLocationPlugin. bundToJson must copy each extra under its own key and type, and turn null
 * into an empty object while logging an error under the EboletaPlugin tag. startActivityForResult
 * must start the intent through the activity with the given request code and leave the call stored
 * in the bridge.
 */
package cl.sii.movil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import cl.sii.eboleta.BridgeTestCase;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

public class EboletaPluginTest extends BridgeTestCase {

    @Test
    public void bundToJsonCopiesEachExtraAndGivesEmptyForNull() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("folio", "F-123");
        extras.putInt("monto", 15000);
        extras.putBoolean("exenta", true);
        JSObject json = EboletaPlugin.bundToJson(extras);
        // A length of exactly 3 shows no keys are added beyond the extras.
        assertEquals(3, json.length());
        assertEquals("F-123", json.getString("folio"));
        assertEquals(15000, json.getInt("monto"));
        assertTrue(json.getBoolean("exenta"));

        // Null gives an empty object instead of throwing, and the first log entry for the tag
        // records it.
        assertEquals(0, EboletaPlugin.bundToJson(null).length());
        assertEquals("bundToJson error", ShadowLog.getLogsForTag("EboletaPlugin").get(0).msg);
    }

    @Test
    public void startActivityForResultStartsTheIntentAndKeepsTheCall() throws Exception {
        EboletaPlugin plugin = (EboletaPlugin) bridge.getPlugin("EboletaLocationPlugin").getInstance();
        // The call is built directly rather than posted through the bridge, so no answer to the
        // page is checked.
        PluginCall call = new PluginCall(messageHandler, "EboletaLocationPlugin", "7", "startLocation", new JSObject());
        plugin.startActivityForResult(call, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 42);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
        assertEquals(42, started.requestCode);
        // The bridge keeps the call in a private field, read here by reflection; assertSame
        // requires that very instance, not a copy.
        Field kept = Bridge.class.getDeclaredField("pluginCallForLastActivity");
        kept.setAccessible(true);
        assertSame(call, kept.get(bridge));
    }
}
