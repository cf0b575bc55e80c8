// The start: plays the host's part under Robolectric. It opens the host window with its MapView
// centred on a place (system properties latitude, longitude in degrees and resolution in metres
// per pixel), loads the plug-in by GRGBuilderLifecycle through the framework stand-in, presses
// the plug-in's tool button and saves a PNG of the window as target/start.png.
package com.galdetix.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galdetix.android.grgbuilder.plugin.GRGBuilderLifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp-mdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
                .putExtra("latitude", Double.parseDouble(System.getProperty("latitude", "38.8895")))
                .putExtra("longitude", Double.parseDouble(System.getProperty("longitude", "-77.0353")))
                .putExtra("resolution", Double.parseDouble(System.getProperty("resolution", "20")));
        MapActivity host = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        host.loadPlugin(GRGBuilderLifecycle.class);

        // Press the plug-in's button on the host's tool strip
        ViewGroup tools = host.getToolStrip();
        tools.getChildAt(tools.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View window = host.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 800, 600);
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved the host window with the GRG Builder toolbar to "
                + png.getAbsolutePath());
    }
}
