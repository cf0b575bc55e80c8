// Stand-in for the host's toolbar view (tools ActionBarView): a horizontal LinearLayout that a
// plug-in's toolbar layout uses as its root tag, shown by ActionBarReceiver.
package com.galdetix.android.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ActionBarView extends LinearLayout {

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the host adds its own close control to the toolbar; this host draws none. */
    public void a(boolean closable) {
    }
}
