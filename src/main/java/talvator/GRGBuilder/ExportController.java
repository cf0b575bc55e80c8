package talvator.GRGBuilder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galdetix.android.maps.MapView;

/**
 * Keeps the PDF writer service bound while the plugin is loaded. dispose() releases the binding
 * before the map component stops the service.
 */
public class ExportController {

    private static final String PDF_SERVICE_ACTION =
            "com.galdetix.android.grgbuilder.PDFWriterService";
    private static final String PLUGIN_ID = "com.galdetix.android.grgbuilder.plugin";

    private final Context viewContext;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    private boolean bound;

    public ExportController(MapView mapView, Context pluginContext) {
        // The map view's context is the one the map component stops the service with
        viewContext = mapView.getContext();
        bound = viewContext.bindService(new Intent(PDF_SERVICE_ACTION).setPackage(PLUGIN_ID),
                connection, Context.BIND_AUTO_CREATE);
    }

    public void dispose() {
        if (bound)
            viewContext.unbindService(connection);
        bound = false;
    }
}
