/*
 * Connects the GRG builder to the host plugin lifecycle: the constructor gets the plugin context
 * from the service controller and passes the tool and map component to the superclass, and onStop
 * clears two append-to-PDF settings before the superclass stops.
 */
package com.galdetix.android.grgbuilder.plugin;

import com.atak.plugins.impl.AbstractPlugin;
import com.atak.plugins.impl.PluginContextProvider;
import com.galdetix.android.grgbuilder.GRGBuilderMapComponent;
import com.galdetix.android.imagecapture.d;

public class GRGBuilderLifecycle extends AbstractPlugin {

    private final static String TAG = "GRGBuilderLifecycle";

    /**
     * The context lookup is written inline because Java requires the super call to come first in
     * the constructor.
     */
    public GRGBuilderLifecycle(gov.tak.api.plugin.a serviceController) {
        super(serviceController, new GRGBuilderTool(
                serviceController.getService(PluginContextProvider.class)
                        .getPluginContext()), new GRGBuilderMapComponent());
    }

    @Override
    public void onStop() {
        // reset the append-to-PDF options
        d.b("grg_builder_append_to_pdf_option", false);
        d.b("grg_builder_append_to_pdf_file_name", "");
        super.onStop();
    }
};
