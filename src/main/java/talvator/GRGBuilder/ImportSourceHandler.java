package talvator.GRGBuilder;

import android.content.Context;

import com.galdetix.android.importexport.u;
import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.locale.LocaleUtil;
import com.galdetix.coremap.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Import source for GRG builder settings files: a settings JSON handed to the host starts a
 * capture with those settings.
 */
public class ImportSourceHandler implements u.ImportSource {

    private static final String TAG = "ImportSourceHandler";

    private final MapView mapView;
    private final Context pluginContext;

    public ImportSourceHandler(MapView mapView, Context pluginContext) {
        this.mapView = mapView;
        this.pluginContext = pluginContext;
    }

    private static JSONObject read(File file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()),
                StandardCharsets.UTF_8));
    }

    /**
     * A settings file is a JSON object holding a capture area or a grid.
     */
    @Override
    public boolean match(File file) {
        if (!file.getName().toLowerCase(LocaleUtil.US).endsWith(".json"))
            return false;
        try {
            JSONObject json = read(file);
            return json.has("Corners") || json.has("Grid");
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    /**
     * Settings that don't parse are refused and no capture starts.
     */
    @Override
    public boolean beginImport(File file) {
        CaptureSettings settings;
        try {
            settings = new CaptureSettings(read(file));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Failed to import settings: " + file.getName(), e);
            return false;
        }
        GridCaptureController controller = new GridCaptureController(this.mapView,
                this.pluginContext);
        controller.setSettings(settings);
        controller.startCapture();
        return true;
    }
}
