/*
 * Loads the plugin into a fresh host window and checks what it registers at start and what it
 * undoes on stop or when storage permissions are refused. The rule is built with its toolbar
 * closed, so each test calls start itself. It can first grant permissions to the application,
 * which changes what the plugin asks for. On load the plugin starts GRGPermissionsActivity, and
 * permissionsActivity brings that activity up from the intent the host recorded, so the test can
 * answer the request.
 */
package com.galdetix.android.grgbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.atak.plugins.impl.TalvaTorRegistry;
import com.galdetix.android.grgbuilder.plugin.R;
import com.galdetix.android.imagecapture.d;
import com.galdetix.app.preferences.ToolsPreferenceFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp")
public class PluginLifecycleTest {

    /**
     * Package name under which the host's plugin registry tracks the plugin as loaded or unloaded.
     */
    private static final String PLUGIN_ID = "com.galdetix.android.grgbuilder.plugin";

    @Rule
    public final PluginHarness host = new PluginHarness(false);

    @Test
    public void loadsThenStopClearsAppendTargetTileCachesAndPdfService() throws Exception {
        // Load must register the tool button, the "grg_prefs" tools entry and the registry entry,
        // and set the capture defaults: resolution 2 and quality 100.
        host.start();
        assertNotNull(host.toolButton());
        assertNotNull(ToolsPreferenceFragment.getEntry("grg_prefs"));
        assertTrue(TalvaTorRegistry.get().isLoaded(PLUGIN_ID));
        assertEquals(2, GrgBuilderPrefs.getPref("img_cap_res"));
        assertEquals(100, d.a("img_cap_quality", 0));
        // Two files of the same name, one hidden with a leading dot, so the stop can be shown to
        // remove only the hidden tile cache and leave the visible one.
        File cache = new File(PluginHarness.grgDir(), ".capture_tiles.tiff");
        File grg = new File(PluginHarness.grgDir(), "capture_tiles.tiff");
        assertTrue(cache.createNewFile() && grg.createNewFile());
        d.b(GrgBuilderPrefs.APPEND_TO_PDF_OPTION_KEY, true);
        d.b(GrgBuilderPrefs.APPEND_TO_PDF_FILE_NAME_KEY, "book.pdf");

        // Stopped directly rather than through the harness's after(), so the host window is still
        // alive while the effects are checked.
        host.plugin.onStop();

        assertEquals(false, GrgBuilderPrefs.getPref(GrgBuilderPrefs.APPEND_TO_PDF_OPTION_KEY));
        assertEquals("", GrgBuilderPrefs.getPref(GrgBuilderPrefs.APPEND_TO_PDF_FILE_NAME_KEY));
        assertFalse(cache.exists());
        assertTrue(grg.exists());
        // Stopping also stops the PDF writer service by its action and unbinds the one connection
        // the plugin held.
        Intent stopped = shadowOf(host.activity).getNextStoppedService();
        assertEquals("com.galdetix.android.grgbuilder.PDFWriterService", stopped.getAction());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertNull(host.toolButton());
        assertNull(ToolsPreferenceFragment.getEntry("grg_prefs"));
        assertFalse(TalvaTorRegistry.get().isLoaded(PLUGIN_ID));
    }

    /**
     * Refusing both requested permissions must close the asking activity, show the warning toast
     * and unload the plugin completely, tool button included.
     */
    @Test
    public void refusedPermissionUnloadsPlugin() {
        host.start();
        GRGPermissionsActivity asking = permissionsActivity();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();

        // One result per requested permission; both are denied.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertTrue(asking.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.String.permission_warning),
                ShadowToast.getTextOfLatestToast());
        assertFalse(TalvaTorRegistry.get().isLoaded(PLUGIN_ID));
        assertNull(host.toolButton());
    }

    @Test
    public void heldPermissionsAreNotAskedAndPluginStays() {
        // Granted before start, so the plugin finds both storage permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.start();
        GRGPermissionsActivity asking = permissionsActivity();

        // No request is made, yet the activity still finishes at once and the plugin stays loaded.
        assertNull(shadowOf(asking).getLastRequestedPermission());
        assertTrue(asking.isFinishing());
        assertTrue(TalvaTorRegistry.get().isLoaded(PLUGIN_ID));
    }

    /** Opens the activity the plugin started on load */
    private GRGPermissionsActivity permissionsActivity() {
        // Takes the next activity the host window was asked to start, checks it is the permissions
        // activity, and builds it from that same intent.
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(GRGPermissionsActivity.class.getName(),
                started.getComponent().getClassName());
        return Robolectric.buildActivity(GRGPermissionsActivity.class, started).setup().get();
    }
}
