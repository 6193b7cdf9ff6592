/*
 * Launches the app through the shared bridge harness and checks its wiring: the bridge holds both
 * plugins, its local server serves the bundled page, and page messages reach each plugin. The
 * first test builds a main-frame GET for the loaded URL, reads the whole response, then calls
 * getLocation with no permission or fix set. The second sends echo to the SQLite plugin and
 * expects a failed answer.
 */
package cl.sii.eboleta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import cl.sii.movil.plugin.EboletaLocationPlugin;

import com.getcapacitor.community.database.sqlite.CapacitorSQLitePlugin;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.Map;
import java.util.Scanner;

public class MainActivityTest extends BridgeTestCase {

    @Test
    public void startsTheBridgeWithBothPluginsAndTheBundledPage() throws Exception {
        assertTrue(bridge.getPlugin("EboletaLocationPlugin").getInstance() instanceof EboletaLocationPlugin);
        assertTrue(bridge.getPlugin("CapacitorSQLite").getInstance() instanceof CapacitorSQLitePlugin);

        String url = shadowOf(webView).getLastLoadedUrl();
        // The trailing slash requests the root path of the loaded URL, where the assertions below
        // expect the bundled page.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url + "/"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one string.
        String page = new Scanner(bridge.getLocalServer().shouldInterceptRequest(request).getData()).useDelimiter("\\A").next();
        assertTrue(page, page.contains("<title>eBoleta</title>") && page.contains("window.Capacitor"));

        // No permission is granted and no fix exists here, yet the call succeeds with -1 for both
        // coordinates.
        JSONObject location = call("EboletaLocationPlugin", "getLocation", "{}");
        assertTrue(location.getBoolean("success"));
        assertEquals(-1, location.getJSONObject("data").getDouble("latitude"), 0);
        assertEquals(-1, location.getJSONObject("data").getDouble("longitude"), 0);
    }

    @Test
    public void sqlitePluginAnswersEchoWithItsOwnLoadError() throws Exception {
        JSONObject echo = call("CapacitorSQLite", "echo", "{\"value\":\"hola\"}");
        assertFalse(echo.getBoolean("success"));
        // The plugin could not load in this environment, so the bridge answers echo with that load
        // error and success false.
        assertEquals("CapacitorSQLitePlugin: AndroidKeyStore not found", echo.getJSONObject("error").getString("message"));
    }
}
