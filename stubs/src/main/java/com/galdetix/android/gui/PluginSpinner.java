// Stand-in for the host's spinner for plug-in layouts (gui PluginSpinner): a plain Spinner.
package com.galdetix.android.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class PluginSpinner extends Spinner {

    public PluginSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
