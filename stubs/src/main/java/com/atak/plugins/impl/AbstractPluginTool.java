// Stand-in for the host's plug-in tool base (plugins.impl): the button a plug-in puts on the
// host's tool strip. Pressing it sends the tool's action on AtakBroadcast, which the plug-in's
// receiver answers.
package com.atak.plugins.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.galdetix.android.ipc.AtakBroadcast;

public abstract class AbstractPluginTool {

    private final String shortDescription;
    private final Drawable icon;
    private final String action;

    protected AbstractPluginTool(Context context, String shortDescription, Drawable icon,
            String action) {
        this.shortDescription = shortDescription;
        this.icon = icon;
        this.action = action;
    }

    /** The button's text. */
    public String getShortDescription() {
        return shortDescription;
    }

    public Drawable getIcon() {
        return icon;
    }

    /** Called when the tool's button is pressed. */
    public void onActivated() {
        AtakBroadcast.getInstance().a(new Intent(action));
    }
}
