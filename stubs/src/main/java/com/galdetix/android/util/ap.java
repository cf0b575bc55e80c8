// Stand-in for the host's item-selection adapter (util ap): an OnItemSelectedListener whose
// methods do nothing until a subclass overrides them.
package com.galdetix.android.util;

import android.view.View;
import android.widget.AdapterView;

public abstract class ap implements AdapterView.OnItemSelectedListener {

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
