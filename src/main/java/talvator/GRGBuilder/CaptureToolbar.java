/*
 * Builds the GRG capture action bar from the plugin layout and routes every button on it through
 * one click handler that switches on the view id. The same gridLines object is shared by the grid
 * button, the datum notification, the capture search bounds and the close action, so they all
 * reflect one grid state. The settings dialog reads stored preferences, keeps the resolution radio
 * group in step with the chosen page size while the user edits, and writes back only from its Done
 * button. A capture first looks for imported GRG overlays under the search area, and may ask the
 * user about them, before a GridCaptureController takes over. The constructor creates the toolbar,
 * so show and isActive can be called at any time after construction.
 */
package talvator.GRGBuilder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import atak.core.Ja;

import com.galdetix.android.dropdown.DropDownManager;
import com.galdetix.android.grg.GRGDeepMapItemQuery;
import com.galdetix.android.grg.ImageOverlay;
import com.galdetix.android.grgbuilder.GrgBuilderPrefs;
import com.galdetix.android.grgbuilder.plugin.R;
import com.galdetix.android.gridlines.GridLinesMapComponent;
import com.galdetix.android.gui.PluginSpinner;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.tools.ActionBarReceiver;
import com.galdetix.android.tools.ActionBarView;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.maps.coords.GeoBounds;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.map.GaldeTixView;
import com.galdetix.map.layer.Layer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class CaptureToolbar implements View.OnClickListener {

    private static final String TAG = "GRGCaptureToolbar";

    /**
     * These bounds govern the custom page size fields in two places. When the dialog prefills a
     * field, an out-of-range value is replaced by the maximum. When Done is pressed, an
     * out-of-range entry is rejected. The fields are static and not final, so every instance
     * shares them.
     */
    private static int maxGridSize = 99, minGridSize = 2;
    private final MapView mapView;
    private final Context pluginContext;
    private final Context viewContext;
    /**
     * Fetched once in the constructor; its b() and isVisible() results drive the grid button
     * state, the datum notification, the overlay search bounds and the close action.
     */
    private final com.galdetix.android.imagecapture.e gridLines;
    private ActionBarView toolbar;
    private ImageButton dropGridButton;
    private TextView datumNotification;
    private ImageButton dropLabelsButton;

    /**
     * viewContext comes from the map and is used to build dialogs and toasts; pluginContext
     * supplies layouts, strings and resource arrays.
     */
    CaptureToolbar(MapView mapView, Context pluginContext) {
        this.mapView = mapView;
        this.viewContext = mapView.getContext();
        this.pluginContext = pluginContext;

        this.gridLines = GridLinesMapComponent.a();
        createToolbar();
    }

    /**
     * Get the currently active map bounds
     *
     * @return Bounds
     */
    private GeoBounds getViewBounds() {
        // Screen y grows downward, so pixel (0, height) is the bottom-left corner of the map view
        // and (width, 0) is the top-right; the two inverted points span the visible area.
        GeoPoint ll = mapView.inverse(0, mapView.getHeight(),
                GaldeTixView.b.b).get();
        GeoPoint ur = mapView.inverse(mapView.getWidth(), 0,
                GaldeTixView.b.b).get();
        return new GeoBounds(ll, ur);
    }

    private void createToolbar() {
        // A second call keeps the existing view and listeners instead of inflating and registering
        // them again.
        if (toolbar != null) {
            return;
        }
        toolbar = (ActionBarView) LayoutInflater.from(pluginContext)
                .inflate(R.Layout.grg_capture_toolbar, mapView, false);
        datumNotification = toolbar.findViewById(R.Id.datum_notification);

        dropGridButton = toolbar.findViewById(
                R.Id.drop_grid);
        // Sets the starting selection from the current grid state; the callback registered below
        // keeps it in sync afterwards.
        dropGridButton.setSelected(gridLines.b()
                && gridLines.isVisible());
        dropGridButton.setOnClickListener(this);


        // Each time gridLines invokes this callback, the button mirrors b() && isVisible(). The
        // datum notice is shown only in that state, and only when the stored gridDatum equals
        // Datum.ALTERNATE's name; in every other case it is GONE.
        gridLines.a(new com.galdetix.android.imagecapture.e.a() {
            public void a(com.galdetix.android.imagecapture.e grid) {
                if (dropGridButton != null) {
                    dropGridButton.setSelected(grid.b() && grid.isVisible());
                }
                if ((grid.b()) && grid.isVisible()) {
                    if (GrgBuilderPrefs.getPref("com.galdetix.android.grgbuilder.gridDatum")
                            .equals(Datum.ALTERNATE.getName())) {
                        datumNotification.setVisibility(View.VISIBLE);
                    } else {
                        datumNotification.setVisibility(View.GONE);
                    }
                } else {
                    datumNotification.setVisibility(View.GONE);
                }
            }
        });

        dropLabelsButton = toolbar.findViewById(
                R.Id.drop_labels);
        dropLabelsButton.setOnClickListener(this);

        toolbar.findViewById(R.Id.img_capture)
                .setOnClickListener(this);
        toolbar.findViewById(R.Id.settings)
                .setOnClickListener(this);
        toolbar.findViewById(R.Id.cleanup)
                .setOnClickListener(this);
        toolbar.findViewById(R.Id.close)
                .setOnClickListener(this);

        toolbar.a(false);
    }

    /**
     * Show the image capture settings dialog
     */
    private void showSettingsDialog() {
        LayoutInflater inflater = LayoutInflater.from(pluginContext);
        final View layout = inflater.inflate(R.Layout.grg_capture_settings_dialog, mapView, false);
        final CheckBox autoImportChk = layout.findViewById(R.Id.auto_import_grg);
        // The casts unbox the stored values, so these keys must hold a Boolean and an Integer, or
        // the dialog throws before it is shown.
        autoImportChk.setChecked((boolean) GrgBuilderPrefs
                .getPref("grg_builder_auto_import"));

        int resPref = (int) GrgBuilderPrefs
                .getPref("img_cap_res");
        RadioGroup resGroup =
                layout.findViewById(R.Id.res_group);
        // The Done handler writes 1 or 2 for low resolution and 5 for high, so a stored value
        // below 4 reopens on low and 5 reopens on high.
        if (resPref < 4) {
            resGroup.check(R.Id.res_low);
        } else {
            resGroup.check(R.Id.res_high);
        }

        final CheckBox generateScaledPrintableMap = layout.findViewById(R.Id.scaled_printable_map);
        generateScaledPrintableMap.setChecked((boolean) GrgBuilderPrefs
                .getPref("grg_builder_scaled_map"));

        final Resources resources = pluginContext.getResources();
        final PluginSpinner pageSizeSpinner =
                layout.findViewById(R.Id.page_size_spinner);
        final ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(pluginContext, R.Layout.spinner_text_view,
                        resources.getStringArray(R.Array.page_size));

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pageSizeSpinner.setAdapter(adapter);
        // The page size choice applies only to the scaled printable map, so the spinner is enabled
        // only while that box is checked; the listener below keeps the two in step.
        pageSizeSpinner.setEnabled(generateScaledPrintableMap.isChecked());

        // The spinner adapter and this lookup use the same page_size array, so the index found for
        // the stored name is also the adapter position.
        int spinnerIndex = Arrays.asList(resources.getStringArray(R.Array.page_size))
                .indexOf(GrgBuilderPrefs.getPref("grg_builder_page_size"));

        pageSizeSpinner.setSelection(spinnerIndex, false);

        final View customPageSize = layout.findViewById(R.Id.customPageSize);
        final EditText customPageSizeX = layout.findViewById(R.Id.customPageSizeX);
        final EditText customPageSizeY = layout.findViewById(R.Id.customPageSizeY);
        // Only the "Custom" entry reveals the X/Y fields; INVISIBLE keeps their layout space
        // reserved so the dialog does not resize when they toggle.
        if ("Custom".equalsIgnoreCase(adapter.getItem(spinnerIndex))) {
            customPageSize.setVisibility(View.VISIBLE);
        } else {
            customPageSize.setVisibility(View.INVISIBLE);
        }

        int selectedHeight = (int) GrgBuilderPrefs
                .getPref("com.galdetix.android.grgbuilder.height");
        int selectedWidth = (int) GrgBuilderPrefs
                .getPref("com.galdetix.android.grgbuilder.width");

        // Show the stored values plus one, falling back to the maximum when out of range
        selectedHeight = selectedHeight+1;
        selectedWidth = selectedWidth+1;
        // Stored 7 shows as 8. Stored 1 shows as 2 and stored 98 as 99, the bounds themselves;
        // stored 0 or 99 fall outside and show as 99.
        if ((selectedHeight > maxGridSize) || (selectedHeight < minGridSize)) {
            selectedHeight = maxGridSize;
        }
        if ((selectedWidth > maxGridSize) || (selectedWidth < minGridSize)) {
            selectedWidth = maxGridSize;
        }

        // Height goes into the X field and width into the Y field, and Done reads X back as
        // pageHeight and Y as pageWidth, so the pairing round-trips.
        customPageSizeX.setText(String.valueOf(selectedHeight));
        customPageSizeY.setText(String.valueOf(selectedWidth));

        generateScaledPrintableMap.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                pageSizeSpinner.setEnabled(compoundButton.isChecked());
            }
        });

        // Runs after every edit of the X field and does nothing until both fields hold text. If
        // both values from Ja.d are at most 24, the stored img_cap_res decides the radio (below 5
        // gives low); otherwise high is forced. For example, 12 by 12 with a stored 2 selects low,
        // while 20 by 30 selects high.
        final com.galdetix.android.util.e xChoice = new com.galdetix.android.util.e() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (customPageSizeX.getText().toString().isEmpty()
                        || customPageSizeY.getText().toString().isEmpty()) {
                    return;
                }
                int mapX = Ja.d(customPageSizeX.getText().toString(), 8);
                int mapY = Ja.d(customPageSizeY.getText().toString(), 10);
                if (mapX <= 24 && mapY <= 24) {
                    if ((int) GrgBuilderPrefs.getPref("img_cap_res") < 5) {
                        resGroup.check(R.Id.res_low);
                    } else {
                        resGroup.check(R.Id.res_high);
                    }
                } else {
                    resGroup.check(R.Id.res_high);
                }
            }
        };

        customPageSizeX.addTextChangedListener(xChoice);

        // Has the same body as xChoice, so editing either field re-evaluates the same pair.
        final com.galdetix.android.util.e yChoice = new com.galdetix.android.util.e() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (customPageSizeX.getText().toString().isEmpty()
                        || customPageSizeY.getText().toString().isEmpty()) {
                    return;
                }
                int mapX = Ja.d(customPageSizeX.getText().toString(), 8);
                int mapY = Ja.d(customPageSizeY.getText().toString(), 10);
                if (mapX <= 24 && mapY <= 24) {
                    if ((int) GrgBuilderPrefs.getPref("img_cap_res") < 5) {
                        resGroup.check(R.Id.res_low);
                    } else {
                        resGroup.check(R.Id.res_high);
                    }
                } else {
                    resGroup.check(R.Id.res_high);
                }
            }
        };

        customPageSizeY.addTextChangedListener(yChoice);

        // On a spinner change, "Custom" reloads the stored dimensions with the same +1 and clamp
        // as the initial fill. Setting that text also fires xChoice and yChoice. Preset entries
        // take their pair from grid_dimen_values, and the size pair then goes through the same
        // at-most-24 rule.
        final com.galdetix.android.util.ap spinChoice =
                new com.galdetix.android.util.ap() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        int height = 0, width = 0;
                        if ("Custom".equalsIgnoreCase(adapter.getItem(position))) {
                            customPageSize.setVisibility(View.VISIBLE);
                            height = (int) GrgBuilderPrefs.getPref("com.galdetix.android.grgbuilder.height");
                            width = (int) GrgBuilderPrefs.getPref("com.galdetix.android.grgbuilder.width");

                            // Show the stored values plus one, falling back to the maximum when out of range
                            height = height+1;
                            width = width+1;
                            if ((height > maxGridSize) || (height < minGridSize)) {
                                height = maxGridSize;
                            }
                            if ((width > maxGridSize) || (width < minGridSize)) {
                                width = maxGridSize;
                            }

                            customPageSizeX.setText(String.valueOf(height));
                            customPageSizeY.setText(String.valueOf(width));
                        } else {
                            customPageSize.setVisibility(View.INVISIBLE);

                            int[] gridSizes = resources.getIntArray(R.Array.grid_dimen_values);
                            List<String> pageSizes = Arrays.asList(resources.getStringArray(R.Array.page_size));
                            // grid_dimen_values is a flat list of pairs, height then width for
                            // each page size, so the entry at index 3 reads elements 6 and 7.
                            int sizeIndex = pageSizes.indexOf(pageSizeSpinner.getSelectedItem().toString())*2;
                            height = gridSizes[sizeIndex];
                            width = gridSizes[sizeIndex + 1];
                        }
                        if (height <= 24 && width <= 24) {
                            if ((int) GrgBuilderPrefs.getPref("img_cap_res") < 5) {
                                resGroup.check(R.Id.res_low);
                            } else {
                                resGroup.check(R.Id.res_high);
                            }
                        } else {
                            resGroup.check(R.Id.res_high);
                        }
                    }
                };

        pageSizeSpinner.setOnItemSelectedListener(spinChoice);

        // Both buttons get null listeners here, and the positive button's listener is replaced
        // only after show(), since getButton has no button before then. The replacement does not
        // close the dialog on its own, so a failed check can return and leave the dialog open for
        // correction.
        AlertDialog.Builder b = new AlertDialog.Builder(viewContext);
        b.setTitle(pluginContext.getString(R.String.capture_settings));
        b.setView(layout);
        b.setPositiveButton(pluginContext.getString(R.String.done),
                null);
        b.setNegativeButton(pluginContext.getString(R.String.cancel),
                null);
        final AlertDialog dialog = b.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pageHeight, pageWidth;
                String mapScale = "";

                // In this branch mapScale becomes "height,width". A custom page must have both
                // fields filled and each value within minGridSize..maxGridSize; otherwise a toast
                // appears and nothing is saved. For example, 100 by 10 is rejected as too high and
                // 1 by 10 as too low.
                if (generateScaledPrintableMap.isChecked()) {

                    int[] gridSizes = resources.getIntArray(R.Array.grid_dimen_values);
                    List<String> pageSizes = Arrays.asList(resources.getStringArray(R.Array.page_size));
                    int position = pageSizes.indexOf(pageSizeSpinner.getSelectedItem().toString());

                    // Custom is recognised by position in the same page_size array rather than by
                    // the label text.
                    if (position == pageSizes.indexOf("Custom")) {
                        if (customPageSizeX.getText().toString().isEmpty()
                                || customPageSizeY.getText().toString().isEmpty()) {
                            Toast.makeText(viewContext, pluginContext.getString(R.String.page_no_selection),
                                    Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            pageHeight = Ja.d(customPageSizeX.getText().toString(), 8);
                            pageWidth  = Ja.d(customPageSizeY.getText().toString(), 10);
                        }
                        if (pageHeight > maxGridSize || pageWidth > maxGridSize) {
                            Toast.makeText(viewContext, pluginContext.getString(R.String.grid_spacing_value_high
                                    , String.valueOf(maxGridSize)),Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (pageHeight < minGridSize || pageWidth < minGridSize) {
                            Toast.makeText(viewContext, pluginContext.getString(R.String.grid_spacing_value_low
                                    , String.valueOf(minGridSize)),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mapScale = pageHeight + ","+ pageWidth;
                    } else {
                        // A preset at spinner position 2 takes elements 4 and 5, giving a mapScale
                        // such as "12,18".
                        position = position*2;
                        mapScale = gridSizes[position] + ","+ gridSizes[position+1];
                    }
                    GrgBuilderPrefs.applyPageSettings(pageSizeSpinner.getSelectedItem().toString(), mapScale);

                    // Low resolution passes 1 here and 2 in the unchecked branch, while high
                    // passes 5 in both; both low values are below 4, so the dialog reopens on low
                    // either way.
                    com.galdetix.android.imagecapture.d.b("img_cap_res", (resGroup.getCheckedRadioButtonId() ==
                            R.Id.res_low) ? 1 : 5);

                } else {
                    // Save generateScaledPrintableMap as false
                    com.galdetix.android.imagecapture.d.b("grg_builder_scaled_map", false);

                    com.galdetix.android.imagecapture.d.b("img_cap_res", (resGroup.getCheckedRadioButtonId() ==
                            R.Id.res_low) ? 2 : 5);
                }

                // Auto-import is passed in both branches. dismiss comes last, so any early return
                // above leaves the dialog open with the user's edits.
                com.galdetix.android.imagecapture.d.b("grg_builder_auto_import",
                        autoImportChk.isChecked());

                dialog.dismiss();
            }
        });
    }

    /**
     * Start an image capture session
     */
    private void startCapture() {
        // Each capture creates a new controller, and this class keeps no reference to it.
        GridCaptureController ctrl = new GridCaptureController(mapView,
                pluginContext);
        ctrl.startCapture();
    }

    /**
     * Check if the current active toolbar is this one
     *
     * @return True if this toolbar is active
     */
    boolean isActive() {
        // Uses identity comparison: true only when the action bar currently held by
        // ActionBarReceiver is this exact toolbar view.
        return ActionBarReceiver.a().b() == toolbar;
    }

    /**
     * Only the button state changes here; the dropdown is not closed and no intent is sent.
     */
    void deselectLabels() {
        if (dropLabelsButton != null) {
            dropLabelsButton.setSelected(false);
        }
    }

    /**
     * Show the toolbar
     */
    public void show() {
        ActionBarReceiver.a().a(toolbar);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // If the grid is up (b() and isVisible()), the default datum name is passed to d.b and
        // gridLines.a() is called. Otherwise GridSettingsDialog is opened with the button. The
        // selection is then re-read from the grid rather than flipped, so opening the dialog
        // leaves it unselected until the grid callback fires.
        if (id == R.Id.drop_grid) {
            if ((gridLines.b()
                    && gridLines.isVisible())) {
                com.galdetix.android.imagecapture.d.b("com.galdetix.android.grgbuilder.gridDatum",
                        Datum.DEFAULT.getName());
                gridLines.a();
            } else {
                GridSettingsDialog gsd = new GridSettingsDialog(mapView, pluginContext,
                        dropGridButton);
                gsd.show();
            }

            dropGridButton.setSelected((gridLines.b()
                    && gridLines.isVisible()));

        } else if (id == R.Id.drop_labels) {
            // When button is clicked we check its selection state to determine whether
            // we want to open or close the dropdown receiver based on the button's current state
            boolean selected = dropLabelsButton.isSelected();
            // The button's own selection state records whether the labels dropdown was opened.
            // When selected, DropDownManager.a().e() is called; when not, the enter-location
            // intent is broadcast with its palette and selection extras. Either way the selection
            // is flipped afterwards.
            if (selected) {
                DropDownManager.a().e();
            } else {
                Intent labelsIntent = new Intent("com.galdetix.android.user.ENTER_LOCATION_DROP_DOWN");
                labelsIntent.putExtra("iconPallet", com.galdetix.android.user.icon.h.class);
                labelsIntent.putExtra("select", com.galdetix.app.m.j.enterLocationTypePointLabel);
                AtakBroadcast.a().a(labelsIntent);
            }
            dropLabelsButton.setSelected(!selected);

        } else if (id == R.Id.img_capture) {
            // startCapture runs here only when showExistingGrgDialog showed no dialog; otherwise
            // each button of that dialog starts the capture itself.
            DropDownManager.a().g();

            if (!showExistingGrgDialog())
                startCapture();
        } else if (id == R.Id.settings) {
            showSettingsDialog();

        } else if (id == R.Id.cleanup) {
            // The automatic=false extra marks this cleanup broadcast as user-requested.
            Intent i = new Intent(GrgBuilderReceiver.ITEM_CLEANUP_ACTION);
            i.putExtra("automatic", false);
            AtakBroadcast.a().a(i);

        } else if (id == R.Id.close) {

            // Passes null to ActionBarReceiver.a().a. It then resets the datum, the append flag
            // and the append file name, and calls gridLines.a(), so the next session starts from
            // defaults.
            ActionBarReceiver.a().a(null);

            // Restore the default value for grid datum
            com.galdetix.android.imagecapture.d.b("com.galdetix.android.grgbuilder.gridDatum",
                    Datum.DEFAULT.getName());

            // reset append or overwrite
            com.galdetix.android.imagecapture.d.b("grg_builder_append_to_pdf_option", false);

            // clear append file name
            com.galdetix.android.imagecapture.d.b("grg_builder_append_to_pdf_file_name", "");

            gridLines.a();
        }
    }

    /**
     * Check if there are any exiting GRG files that the user may want to
     * remove/hide before capturing a new one
     *
     * @return True if the dialog was shown
     */
    private boolean showExistingGrgDialog() {
        // Check for existing imported GRG files and show a dialog asking
        // what the user wants to do in order to avoid overlapping data

        // First retrieve the necessary GRG layers in order to run a deep find items query
        final com.galdetix.map.layer.raster.j[] grgRasterLayer =
                { null };
        com.galdetix.map.layer.feature.k grgFeatureLayer = null;
        // Scans layers for one named "GRG" of type g and takes the raster and feature sub-layers
        // by type; if several match, the last one wins. The raster layer sits in a one-element
        // final array so the dialog handlers below can use the value assigned in this loop.
        for (Layer layer : mapView.c(MapView.a.d)) {
            if (layer instanceof com.galdetix.map.layer.g
                    && layer.getName().equals("GRG")) {
                for (Layer subLayer : ((com.galdetix.map.layer.g) layer)
                        .f()) {
                    if (subLayer instanceof com.galdetix.map.layer.raster.j)
                        grgRasterLayer[0] =
                                (com.galdetix.map.layer.raster.j) subLayer;
                    else if (subLayer instanceof com.galdetix.map.layer.feature.k) {
                        grgFeatureLayer = (com.galdetix.map.layer.feature.k) subLayer;
                    }
                }
            }
        }

        // Now scan for any imported GRG image overlays that fall within the
        // view bounds
        List<ImageOverlay> overlays = new ArrayList<>();
        // The query needs both layers; if either is missing, overlays stays empty and the method
        // reports that no dialog was shown.
        if (grgRasterLayer[0] != null && grgFeatureLayer != null) {
            GRGDeepMapItemQuery query = new GRGDeepMapItemQuery(grgFeatureLayer,
                    grgRasterLayer[0]);

            // Search the grid line bounds if enabled, otherwise use the view bounds
            GeoBounds searchBounds = gridLines.b()
                    ? gridLines.k() : this.getViewBounds();
            for (Object o : query.deepFindItems(searchBounds,
                    null)) {
                // Query results that are not ImageOverlay are skipped. An overlay is kept only if
                // the name from oInfo.a() exists as a file under the GRG Builder directory and the
                // raster layer's d() accepts it.
                if (o instanceof ImageOverlay) {
                    ImageOverlay overlay = (ImageOverlay) o;
                    com.galdetix.map.layer.raster.e oInfo =
                            overlay.getLayerInfo();

                    // Only include overlays whose file is in the GRG Builder directory
                    if (new File(GrgBuilderPrefs.getGrgBuilderDir(),
                            oInfo.a()).exists()
                            && grgRasterLayer[0].d(oInfo.a()))
                        overlays.add(overlay);
                }
            }
        }

        // The dialog does not block, so the method returns true at once and the capture waits on a
        // button. Dismissing the dialog without a button starts no capture.
        if (!overlays.isEmpty() && grgRasterLayer[0] != null) {
            AlertDialog.Builder b = new AlertDialog.Builder(viewContext);
            b.setTitle(pluginContext.getString(R.String.grgs_detected_title));
            b.setMessage(pluginContext.getString(R.String.grgs_detected_msg));

            // Start the capture session regardless
            b.setPositiveButton(pluginContext.getString(R.String.ignore),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startCapture();
                        }
                    });

            // Hide the layers and start the capture session
            b.setNeutralButton(pluginContext.getString(R.String.hide),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Hiding changes visibility only; the overlay data stays on disk,
                            // unlike the remove choice.
                            for (ImageOverlay overlay : overlays) {
                                overlay.setVisible(false);
                                grgRasterLayer[0]
                                        .a(overlay.getLayerInfo().a(), false);
                            }
                            startCapture();
                        }
                    });

            // Remove the layers and start the capture session
            b.setNegativeButton(pluginContext.getString(R.String.remove),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // startCapture runs as soon as the delete broadcasts are sent; it does
                            // not wait for the deletions to finish.
                            for (ImageOverlay overlay : overlays) {
                                deleteOverlayData(overlay);
                            }
                            startCapture();
                        }
                    });
            b.show();
            return true;
        }
        return false;
    }

    /**
     * Request deletion of the data behind an imported GRG image overlay
     *
     * @param overlay Imported GRG image overlay
     */
    private void deleteOverlayData(ImageOverlay overlay) {
        // The overlay's f() string is parsed as a URI and its path is sent in a DELETE_DATA
        // broadcast. For the zip scheme, the path is cut back one separator at a time until it
        // names an existing zip file. For example, /data/grg/a.zip/tiles/x.png stops at
        // /data/grg/a.zip. If no zip is found, the path shrinks to empty and nothing is sent.
        com.galdetix.map.layer.raster.e oInfo = overlay.getLayerInfo();
        if (oInfo != null) {
            String oUri = oInfo.f();
            if (!FileSystemUtils.isEmpty(oUri)) {
                Uri uri = Uri.parse(oUri);
                String path = uri.getPath();
                String scheme = uri.getScheme();
                if (!FileSystemUtils.isEmpty(path)) {
                    if ("zip".equals(scheme)) {
                        while (path.contains(File.separator)) {
                            File f = new File(path);
                            if (f.exists() && f.isFile()
                                    && FileSystemUtils.isZip(f))
                                break;
                            path = path.substring(0,
                                    path.lastIndexOf(File.separator));
                        }
                    }
                    if (!FileSystemUtils.isEmpty(path)) {
                        Intent intent = new Intent(
                                "com.galdetix.android.importexport.DELETE_DATA");
                        intent.putExtra("contentType", "External GRG Data");
                        intent.putExtra("mimeType", "application/octet-stream");
                        intent.putExtra("uri", path);
                        AtakBroadcast.a().a(intent);
                    }
                }
            }
        }
    }
}
