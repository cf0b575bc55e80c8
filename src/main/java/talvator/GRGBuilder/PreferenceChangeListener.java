package talvator.GRGBuilder;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import com.galdetix.android.grgbuilder.plugin.R;

/**
 * The GRG Builder screen under Tools › Preferences: the point list size and the size of the
 * tiles of multiple-image output. Each value must be a whole number of at least 1, since the
 * capture divides by the tile sizes and lists up to that many points.
 */
public class PreferenceChangeListener extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener {

    /**
     * The screen is inflated in onCreate from the resources of the window that shows it.
     */
    public PreferenceChangeListener(Context pluginContext) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.Xml.pref_fragment);
        PreferenceGroup screen = getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++)
            screen.getPreference(i).setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A refused value leaves the stored one in place
        try {
            return Integer.parseInt(String.valueOf(newValue).trim()) >= 1;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
