/*
 * Registers the SQLite and location plugins, then starts the Capacitor bridge activity.
 */
package cl.sii.eboleta;

import android.os.Bundle;

import cl.sii.movil.plugin.EboletaLocationPlugin;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.community.database.sqlite.CapacitorSQLitePlugin;

public class MainActivity extends BridgeActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Add plugins
    registerPlugin(CapacitorSQLitePlugin.class);
    registerPlugin(EboletaLocationPlugin.class);

    // Runs after registration so the bridge it creates includes both plugins.
    super.onCreate(savedInstanceState);
  }
}
