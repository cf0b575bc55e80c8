// Stand-in for the host's plug-in context service (plugins.impl PluginContextProvider): the
// context of the plug-in's own package, for its resources.
package com.atak.plugins.impl;

import android.content.Context;

public interface PluginContextProvider {

    Context getPluginContext();
}
