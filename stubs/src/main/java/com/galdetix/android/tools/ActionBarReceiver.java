// Stand-in for the host's toolbar host (tools ActionBarReceiver): the host window's toolbar
// strip, which shows one ActionBarView at a time. a(view) shows a toolbar in place of the
// current one; a(null) hides it.
package com.galdetix.android.tools;

import android.view.ViewGroup;

public class ActionBarReceiver {

    private static final ActionBarReceiver INSTANCE = new ActionBarReceiver();

    private ViewGroup container;
    private ActionBarView current;

    public static ActionBarReceiver a() {
        return INSTANCE;
    }

    /** Where the host window shows toolbars. */
    public void setContainer(ViewGroup container) {
        this.container = container;
        current = null;
    }

    /** The toolbar shown now, or null. */
    public ActionBarView b() {
        return current;
    }

    public void a(ActionBarView toolbar) {
        if (current != null && container != null)
            container.removeView(current);
        current = toolbar;
        if (toolbar != null && container != null) {
            if (toolbar.getParent() instanceof ViewGroup)
                ((ViewGroup) toolbar.getParent()).removeView(toolbar);
            container.addView(toolbar);
        }
    }
}
