// Stand-in for the host's main window: an Activity holding the MapView under a tool strip (one
// button per loaded plug-in tool) and a toolbar area (ActionBarReceiver), with drop-downs
// (DropDownManager) shown over the map. It is also the service controller it hands plug-ins:
// PluginContextProvider (a themable context over this window) and the MapView.
// Intent extras "latitude", "longitude" (degrees) and "resolution" (metres per pixel) place the
// map.
package com.galdetix.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.atak.plugins.impl.AbstractPlugin;
import com.atak.plugins.impl.AbstractPluginTool;
import com.atak.plugins.impl.PluginContextProvider;
import com.galdetix.android.dropdown.DropDownManager;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.tools.ActionBarReceiver;
import com.galdetix.coremap.maps.coords.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapActivity extends Activity implements gov.tak.api.plugin.a {

    private MapView mapView;
    private LinearLayout toolStrip;
    private Context pluginContext;
    private final Map<AbstractPluginTool, View> toolButtons = new HashMap<>();
    /** The plug-ins loaded in the host; a new window stops those of an earlier one. */
    private static final List<AbstractPlugin> plugins = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stopPlugins();
        pluginContext = new ContextThemeWrapper(this, 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolStrip = new LinearLayout(this);
        root.addView(toolStrip, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout toolbarArea = new FrameLayout(this);
        root.addView(toolbarArea, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout mapArea = new FrameLayout(this);
        root.addView(mapArea, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        mapView = new MapView(this);
        mapView.setMapCenter(new GeoPoint(getIntent().getDoubleExtra("latitude", 0),
                getIntent().getDoubleExtra("longitude", 0)));
        mapView.setMapResolution(getIntent().getDoubleExtra("resolution", 10));
        mapArea.addView(mapView);
        FrameLayout dropDowns = new FrameLayout(this);
        mapArea.addView(dropDowns);
        setContentView(root);

        ActionBarReceiver.a().setContainer(toolbarArea);
        DropDownManager.a().setContainer(dropDowns);
    }

    public MapView getMapView() {
        return mapView;
    }

    /** The strip of plug-in tool buttons. */
    public LinearLayout getToolStrip() {
        return toolStrip;
    }

    @Override
    public <T> T getService(Class<T> type) {
        if (type == PluginContextProvider.class)
            return type.cast((PluginContextProvider) () -> pluginContext);
        if (type == MapView.class)
            return type.cast(mapView);
        return null;
    }

    /** Loads a plug-in by its lifecycle class, which takes this service controller, and starts it. */
    public AbstractPlugin loadPlugin(Class<? extends AbstractPlugin> lifecycle) {
        try {
            AbstractPlugin plugin = lifecycle.getConstructor(gov.tak.api.plugin.a.class)
                    .newInstance(this);
            plugins.add(plugin);
            plugin.onStart();
            return plugin;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("can't load " + lifecycle, e);
        }
    }

    /** Puts a tool's button on the tool strip. */
    public void addTool(AbstractPluginTool tool) {
        Button button = new Button(this);
        button.setText(tool.getShortDescription());
        button.setContentDescription(tool.getShortDescription());
        button.setCompoundDrawablesWithIntrinsicBounds(tool.getIcon(), null, null, null);
        button.setOnClickListener(v -> tool.onActivated());
        toolStrip.addView(button);
        toolButtons.put(tool, button);
    }

    public void removeTool(AbstractPluginTool tool) {
        View button = toolButtons.remove(tool);
        if (button != null)
            toolStrip.removeView(button);
    }

    private static void stopPlugins() {
        for (AbstractPlugin plugin : plugins)
            plugin.onDestroy();
        plugins.clear();
    }

    @Override
    protected void onDestroy() {
        stopPlugins();
        super.onDestroy();
    }
}
