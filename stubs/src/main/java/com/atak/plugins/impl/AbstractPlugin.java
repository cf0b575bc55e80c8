// Stand-in for the host's plug-in lifecycle base (plugins.impl AbstractPlugin). It holds the
// plug-in's tool and map component. onStart creates the component with the plug-in context and
// the host's MapView (both from the service controller), puts the tool on the host window's tool
// strip and registers the plug-in under its package id; onStop and onDestroy undo that.
package com.atak.plugins.impl;

import android.content.Context;
import android.content.Intent;

import com.galdetix.android.dropdown.DropDownMapComponent;
import com.galdetix.android.maps.MapView;
import com.galdetix.app.MapActivity;

public abstract class AbstractPlugin {

    private final gov.tak.api.plugin.a serviceController;
    private final AbstractPluginTool tool;
    private final DropDownMapComponent component;
    private Context pluginContext;
    private MapView mapView;
    private boolean started;

    protected AbstractPlugin(gov.tak.api.plugin.a serviceController, AbstractPluginTool tool,
            DropDownMapComponent component) {
        this.serviceController = serviceController;
        this.tool = tool;
        this.component = component;
    }

    public void onStart() {
        if (started)
            return;
        started = true;
        pluginContext = serviceController.getService(PluginContextProvider.class)
                .getPluginContext();
        mapView = serviceController.getService(MapView.class);
        component.onCreate(pluginContext, new Intent(), mapView);
        if (mapView.getContext() instanceof MapActivity)
            ((MapActivity) mapView.getContext()).addTool(tool);
        TalvaTorRegistry.get().register(pluginContext.getPackageName(), this);
    }

    public void onStop() {
        if (!started)
            return;
        started = false;
        TalvaTorRegistry.get().unregister(pluginContext.getPackageName());
        if (mapView.getContext() instanceof MapActivity)
            ((MapActivity) mapView.getContext()).removeTool(tool);
        component.onDestroy(pluginContext, mapView);
    }

    public void onDestroy() {
        onStop();
    }
}
