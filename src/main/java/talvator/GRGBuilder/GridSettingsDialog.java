package talvator.GRGBuilder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import atak.core.Ja;

import com.galdetix.android.grgbuilder.GrgBuilderPrefs;
import com.galdetix.android.grgbuilder.plugin.R;
import com.galdetix.android.gridlines.GridLinesMapComponent;
import com.galdetix.android.imagecapture.d;
import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.maps.coords.GeoPoint;

import java.util.Arrays;

/**
 * Dialog that drops the capture grid at the centre of the map: its cells (a page preset or
 * custom columns and rows), its spacing (from a map scale or the slider) and its datum. The
 * dialog stays open until the grid passes its checks.
 */
class GridSettingsDialog {

    /** Inclusive bounds for custom columns and rows, as for a custom page size */
    private static final int MAX_CELLS = 99, MIN_CELLS = 2;

    /** A cell must cover at least this many screen pixels to be seen */
    private static final double MIN_CELL_PIXELS = 5;

    /** The short side of the grid must be at least this part of its long side */
    private static final double MIN_SIDE_RATIO = 0.25;

    private final MapView mapView;
    private final Context pluginContext;
    private final ImageButton dropGridButton;
    private final com.galdetix.android.imagecapture.e gridLines;

    GridSettingsDialog(MapView mapView, Context pluginContext, ImageButton dropGridButton) {
        this.mapView = mapView;
        this.pluginContext = pluginContext;
        this.dropGridButton = dropGridButton;
        this.gridLines = GridLinesMapComponent.a();
    }

    /**
     * Cell spacing in metres for a slider position: 10 m at 0, 100 m at 33, 1 km at 66 and
     * 10 km at 99.
     */
    static double spacingForProgress(int progress) {
        return Math.round(Math.pow(10.0, 1.0 + progress / 33.0));
    }

    void show() {
        final View layout = LayoutInflater.from(pluginContext)
                .inflate(R.Layout.grg_set_grid_spacing, mapView, false);
        final Spinner dimensionSpinner = layout.findViewById(R.Id.grid_dimension_spinner);
        final View customGrid = layout.findViewById(R.Id.customGrid);
        final EditText customGridX = layout.findViewById(R.Id.customGridX);
        final EditText customGridY = layout.findViewById(R.Id.customGridY);
        final RadioGroup scaleGroup = layout.findViewById(R.Id.rg_grid_scale);
        final View spacingLayout = layout.findViewById(R.Id.spacing_seek_layout);
        final SeekBar spacingSeek = layout.findViewById(R.Id.spacing_seekbar);
        final TextView spacingText = layout.findViewById(R.Id.spacing_text);
        final RadioGroup datumGroup = layout.findViewById(R.Id.rg_grid_datum);
        ((TextView) layout.findViewById(R.Id.spacing_units)).setText(
                (String) GrgBuilderPrefs.getPref(GrgBuilderPrefs.GRID_UNITS_KEY));

        // The labels and the height, width pairs of grid_dimen_values run in the order of the
        // page sizes, with Custom last.
        Resources resources = pluginContext.getResources();
        final String[] labels = resources.getStringArray(R.Array.grid_dimen_labels);
        final int[] dimensions = resources.getIntArray(R.Array.grid_dimen_values);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(pluginContext,
                R.Layout.spinner_text_view, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dimensionSpinner.setAdapter(adapter);
        dimensionSpinner.setOnItemSelectedListener(new com.galdetix.android.util.ap() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                customGrid.setVisibility(position == labels.length - 1
                        ? View.VISIBLE : View.GONE);
            }
        });
        // The page size of the capture settings is offered first
        int pageIndex = Arrays.asList(resources.getStringArray(R.Array.page_size))
                .indexOf(GrgBuilderPrefs.getPref(GrgBuilderPrefs.PAGE_SIZE_KEY));
        dimensionSpinner.setSelection(Math.max(pageIndex, 0));

        // A map scale gives one cell per centimetre of map, e.g. 500 m at 1:50,000. Any other
        // stored spacing selects the slider.
        final int[] scaleIds = {
                R.Id.grid_scale_50k, R.Id.grid_scale_100k, R.Id.grid_scale_250k
        };
        final double[] scaleSpacings = {
                500, 1000, 2500
        };
        double storedSpacing = Ja.b((String) GrgBuilderPrefs
                .getPref(GrgBuilderPrefs.SPACING_KEY), 100);
        int scaleIndex = Arrays.binarySearch(scaleSpacings, storedSpacing);
        scaleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                spacingLayout.setVisibility(checkedId == R.Id.grid_scale_variable
                        ? View.VISIBLE : View.GONE);
            }
        });
        scaleGroup.check(scaleIndex >= 0 ? scaleIds[scaleIndex] : R.Id.grid_scale_variable);

        spacingSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                spacingText.setText(String.valueOf((long) spacingForProgress(progress)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        int progress = (int) GrgBuilderPrefs.getPref(GrgBuilderPrefs.LAST_PROGRESS_KEY);
        spacingSeek.setProgress(progress);
        spacingText.setText(String.valueOf((long) spacingForProgress(progress)));

        datumGroup.check(GrgBuilderPrefs.getPref(GrgBuilderPrefs.GRID_DATUM_KEY)
                .equals(Datum.ALTERNATE.getName())
                ? R.Id.grid_nad83_datum : R.Id.grid_wgs84_datum);

        AlertDialog.Builder b = new AlertDialog.Builder(mapView.getContext());
        b.setTitle(pluginContext.getString(R.String.grid_spacing_title));
        b.setView(layout);
        b.setPositiveButton(pluginContext.getString(R.String.ok), null);
        b.setNegativeButton(pluginContext.getString(R.String.cancel), null);
        final AlertDialog dialog = b.create();
        dialog.show();
        // Replaced after show(), so a failed check leaves the dialog open for correction
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = dimensionSpinner.getSelectedItemPosition();
                        int columns, rows;
                        if (position == labels.length - 1) {
                            String x = customGridX.getText().toString();
                            String y = customGridY.getText().toString();
                            if (x.isEmpty() || y.isEmpty()) {
                                toast(pluginContext.getString(R.String.grid_no_selection));
                                return;
                            }
                            columns = Ja.d(x, 0);
                            rows = Ja.d(y, 0);
                        } else {
                            rows = dimensions[position * 2];
                            columns = dimensions[position * 2 + 1];
                        }
                        int checked = scaleGroup.getCheckedRadioButtonId();
                        double spacing = spacingForProgress(spacingSeek.getProgress());
                        for (int i = 0; i < scaleIds.length; i++) {
                            if (checked == scaleIds[i])
                                spacing = scaleSpacings[i];
                        }
                        Datum datum = datumGroup.getCheckedRadioButtonId()
                                == R.Id.grid_nad83_datum ? Datum.ALTERNATE : Datum.DEFAULT;
                        if (dropGrid(columns, rows, spacing, datum)) {
                            d.b(GrgBuilderPrefs.SPACING_KEY, String.valueOf((long) spacing));
                            d.b(GrgBuilderPrefs.LAST_PROGRESS_KEY, spacingSeek.getProgress());
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Check the grid against its limits and the map view, then drop it at the centre of the
     * view, moved onto the datum's lines
     *
     * @return True when the grid was dropped
     */
    private boolean dropGrid(int columns, int rows, double spacing, Datum datum) {
        if (columns > MAX_CELLS || rows > MAX_CELLS) {
            toast(pluginContext.getString(R.String.grid_spacing_value_high,
                    String.valueOf(MAX_CELLS)));
            return false;
        }
        if (columns < MIN_CELLS || rows < MIN_CELLS) {
            toast(pluginContext.getString(R.String.grid_spacing_value_low,
                    String.valueOf(MIN_CELLS)));
            return false;
        }
        if (Math.min(columns, rows) < MIN_SIDE_RATIO * Math.max(columns, rows)) {
            toast(pluginContext.getString(R.String.grid_too_thin));
            return false;
        }
        double cellPixels = spacing / mapView.getMapResolution();
        if (cellPixels < MIN_CELL_PIXELS) {
            toast(pluginContext.getString(R.String.grid_too_small));
            return false;
        }
        if (columns * cellPixels > mapView.getWidth()
                || rows * cellPixels > mapView.getHeight()) {
            toast(pluginContext.getString(R.String.grid_too_large));
            return false;
        }

        // The datum is stored first, so the toolbar's grid listener shows its notice
        d.b(GrgBuilderPrefs.GRID_DATUM_KEY, datum.getName());
        GeoPoint center = mapView.inverse(mapView.getWidth() / 2f,
                mapView.getHeight() / 2f).get();
        gridLines.a(spacing);
        gridLines.a(center, columns, rows);
        try {
            new DatumConverter(mapView).convert(datum);
        } catch (IllegalArgumentException e) {
            gridLines.a();
            d.b(GrgBuilderPrefs.GRID_DATUM_KEY, Datum.DEFAULT.getName());
            toast(pluginContext.getString(R.String.invalid_datum));
            return false;
        }
        dropGridButton.setSelected(gridLines.b() && gridLines.isVisible());
        return true;
    }

    private void toast(String text) {
        Toast.makeText(mapView.getContext(), text, Toast.LENGTH_LONG).show();
    }
}
