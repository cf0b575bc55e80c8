package com.galdetix.android.grgbuilder.plugin;

import android.content.Context;

import com.atak.plugins.impl.AbstractPluginTool;

import talvator.GRGBuilder.GrgBuilderReceiver;

/**
 * The GRG Builder button the host shows among its tools. Pressing it sends the GRG builder
 * action, which opens the capture toolbar.
 */
public class GRGBuilderTool extends AbstractPluginTool {

    public GRGBuilderTool(Context context) {
        super(context, context.getString(R.String.app_name),
                context.getResources().getDrawable(R.Drawable.ic_launcher_atak),
                GrgBuilderReceiver.GRG_BUILDER_ACTION);
    }
}
