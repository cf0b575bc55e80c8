// Stand-in for the host's drop-down manager (dropdown DropDownManager): the side panels that the
// host shows over the map window, one on top of the other. e() closes the top one, g() closes
// them all.
package com.galdetix.android.dropdown;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DropDownManager {

    private static final DropDownManager INSTANCE = new DropDownManager();

    private final List<View> open = new ArrayList<>();
    private ViewGroup container;

    public static DropDownManager a() {
        return INSTANCE;
    }

    /** Where the host window shows drop-downs. */
    public void setContainer(ViewGroup container) {
        this.container = container;
        open.clear();
    }

    /** Shows a drop-down on top of the open ones. */
    public void show(View dropDown) {
        open.add(dropDown);
        if (container != null)
            container.addView(dropDown);
    }

    /** Closes the top drop-down. */
    public void e() {
        if (!open.isEmpty())
            close(open.remove(open.size() - 1));
    }

    /** Closes every drop-down. */
    public void g() {
        while (!open.isEmpty())
            e();
    }

    private void close(View dropDown) {
        if (container != null)
            container.removeView(dropDown);
    }
}
