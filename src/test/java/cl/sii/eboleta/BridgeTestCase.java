package cl.sii.eboleta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** Starts MainActivity from the manifest and talks to its bridge as the page does. */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTestCase {
    protected Application app;
    protected ShadowLocationManager locationManager;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected Bridge bridge;
    protected WebView webView;
    protected MessageHandler messageHandler;
    private int callbackId;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.versionName = "120.0.6099.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        startActivity();
    }

    /** Launches a MainActivity and points the calls at its bridge; the one before stays as it is. */
    protected void startActivity() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        bridge = activity.getBridge();
        webView = bridge.getWebView();
        messageHandler = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
    }

    /** Posts the page's message for a plugin method and returns the bridge's answer, if any. */
    protected JSONObject call(String pluginId, String methodName, String options) throws Exception {
        callbackId++;
        messageHandler.postMessage("{\"type\":\"message\",\"callbackId\":\"" + callbackId + "\",\"pluginId\":\"" + pluginId
                + "\",\"methodName\":\"" + methodName + "\",\"options\":" + options + "}");
        return answer();
    }

    /** The last answer sent to the page for the last call, or null while it is pending. */
    protected JSONObject answer() throws Exception {
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        }
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        if (js == null) return null;
        JSONObject result = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        return result.getString("callbackId").equals(String.valueOf(callbackId)) ? result : null;
    }
}
