/*
 * Opens the plugin's preference screen in the host activity and checks its change listener. The
 * listener accepts positive whole numbers for the point list size and the JPEG width, and it
 * refuses zero and non-numbers, leaving the stored value as it was.
 */
package talvator.GRGBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;

import com.galdetix.android.grgbuilder.GrgBuilderPrefs;
import com.galdetix.android.grgbuilder.PluginHarness;
import com.galdetix.app.preferences.ToolsPreferenceFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp")
public class PreferenceChangeListenerTest {

    @Rule
    public final PluginHarness host = new PluginHarness(false);

    @Test
    public void screenSetsPointListAndTileSizesAndRefusesOthers() {
        host.start();
        ToolsPreferenceFragment.a entry = ToolsPreferenceFragment.getEntry("grg_prefs");
        assertEquals("GRG Builder Preferences", entry.title);
        PreferenceFragment screen = entry.fragment;
        // commitNow attaches the fragment at once, so its preferences can be looked up straight
        // after.
        host.activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, screen).commitNow();

        EditTextPreference listSize = (EditTextPreference) screen
                .findPreference(GrgBuilderPrefs.POINT_LIST_MAX_SIZE_KEY);
        assertEquals(10, GrgBuilderPrefs.getPref(GrgBuilderPrefs.POINT_LIST_MAX_SIZE_KEY));
        enter(listSize, "25");
        enter((EditTextPreference) screen.findPreference(GrgBuilderPrefs.JPEG_WIDTH_KEY), "5");
        assertEquals(25, GrgBuilderPrefs.getPref(GrgBuilderPrefs.POINT_LIST_MAX_SIZE_KEY));
        assertEquals(5, GrgBuilderPrefs.getPref(GrgBuilderPrefs.JPEG_WIDTH_KEY));

        // Zero and text are refused, so setText is skipped and the stored size stays at 25.
        assertFalse(enter(listSize, "0"));
        assertFalse(enter(listSize, "many"));
        assertEquals(25, GrgBuilderPrefs.getPref(GrgBuilderPrefs.POINT_LIST_MAX_SIZE_KEY));
    }

    /** What the preference's dialog does on OK */
    private static boolean enter(EditTextPreference preference, String text) {
        // The listener's answer decides whether setText runs; a refusal returns false with nothing
        // stored.
        if (!preference.getOnPreferenceChangeListener().onPreferenceChange(preference, text))
            return false;
        preference.setText(text);
        return true;
    }
}
