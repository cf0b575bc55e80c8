/*
 * Post-processes a captured map image by growing it for an optional info banner and drawing
 * overlays on it: grid labels, a compass rose or declination needle, scale bars, an info box, a
 * point list and a centre cross. It also exports corner points and markers to KML and widens the
 * tiled TIFF through GDAL. Rendering enters through a(Canvas), which shifts the canvas by the top
 * banner height, lets the base class draw the capture, then calls drawOverlays to lay out and draw
 * every widget. prepareInfoBanner, run from a(Bitmap) or expandImage, sets topOffset, bottomOffset
 * and hasBanner, which drawing and export both read. The widgets share the paint i and the canvas
 * h_2. Touch callbacks select, press, drag and release movable widgets, and each widget keeps its
 * drag until a position preference changes.
 */
package com.galdetix.android.grgbuilder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import atak.core.rn;
import atak.core.rt;
import atak.core.rv;

import talvator.GRGBuilder.Datum;
import talvator.GRGBuilder.DatumTransform;
import talvator.GRGBuilder.GrgKmlExportMarshal;
import talvator.GRGBuilder.MgrsConverter;

import com.galdetix.android.grgbuilder.plugin.R;
import com.galdetix.android.imagecapture.PointA;
import com.galdetix.android.imagecapture.TextRect;
import com.galdetix.android.imagecapture.j;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ak;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ar;
import com.galdetix.coremap.conversions.Angle;
import com.galdetix.coremap.conversions.AngleUtilities;
import com.galdetix.coremap.conversions.Span;
import com.galdetix.coremap.conversions.SpanUtilities;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.locale.LocaleUtil;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.assets.Icon;
import com.galdetix.coremap.maps.conversion.GeomagneticField;
import com.galdetix.coremap.maps.coords.DirectionType;
import com.galdetix.coremap.maps.coords.Ellipsoid;
import com.galdetix.coremap.maps.coords.GeoCalculations;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.MGRSPoint;
import com.galdetix.coremap.maps.time.CoordinatedTime;
import com.galdetix.lang.Unsafe;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.Driver;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconst;
import org.gdal.gdalconst.gdalconstConstants;

/**
 * Post-processor to draw grid labels and widgets on the captured imagery.
 */

public class GRGCapturePP extends rv implements GRGView.TouchHandler {

    private static final String TAG = "GRGCapturePP";
    /**
     * Star outline shared by every instance; the static block builds it once and layoutNeedle adds
     * it to the needle path.
     */
    private static final Path STAR_PATH = new Path();
    private final Context context;

    /**
     * Hit-test order: findWidgetAt returns the first visible match, so earlier entries win where
     * bounds overlap.
     */
    private final Widget[] widgets;
    private final InfoBoxWidget infoBoxWidget;
    private final InfoBannerWidget infoBannerWidget;
    private final PointListWidget pointListWidget;
    private final CompassRoseWidget compassRoseWidget;
    private final MagVarWidget magVarWidget;
    private final MapScaleWidget mapScaleWidget;
    private final GridScaleWidget gridScaleWidget;
    private final CrossWidget crossWidget;
    /**
     * Widget chosen by onSelect; drags apply only to it, and drawOverlays clears it when the
     * widget is no longer visible.
     */
    private Widget selectedWidget;
    /**
     * Top-left of the selected widget's bounds and the touch point recorded by onPress; both are
     * null outside a drag, and onDrag does nothing while dragStart is null.
     */
    private PointF widgetOrigin, dragStart;
    private GRGCaptureDialog listener;
    private int outlineColor = Color.BLACK;
    private int textColor = Color.WHITE;
    /**
     * True while a(Canvas) is drawing; dragWidget, onTap and onSelect back out meanwhile so
     * widgets are not moved during layout.
     */
    private boolean rendering = false;

    /**
     * Five-digit zero padding lets labels be cut to the grid precision: 4237 formats as "04237",
     * and with precision 3 the label becomes "042".
     */
    private static final DecimalFormat paddedFormat
            = new DecimalFormat("00000"); // Display the digits of the Easting/Northing

    /**
     * Pixel shift of the image below a top banner; zero for a bottom banner or no banner.
     */
    private int topOffset = 0;
    /**
     * Total extra image height for the banner, whichever side it is on; set together with
     * topOffset in prepareInfoBanner.
     */
    private int bottomOffset = 0;
    private boolean hasBanner = false;
    /**
     * Texts handed to the a(String, PointF, ...) override during the base render, replayed and
     * cleared at the start of drawOverlays.
     */
    private final List<GRGCapturePP.QueuedText> queuedTexts = new ArrayList<>();
    private String classification;

    /**
     * Set once in the constructor; compass labels, rose spokes and the declination needle are all
     * turned by minus this value. It stays 0 when params.f is false.
     */
    private double mapBearing;

    /**
     * Substituted for P while the base capture draws; it starts from computeVisibleMarkers, so it
     * holds only listable markers at construction.
     */
    private List<am> markers;
    /**
     * Markers shown in the point list, capped at the grg_point_list_max_size preference when the
     * constructor builds it.
     */
    private List<am> listedMarkers;
    /**
     * When false, the base render skips markers and exportMarshal writes P to the KML instead.
     */
    private boolean includeUnfiltered = true;


    static {
        // Unit star drawn at the end of the north needle
        float[] starCoords = new float[]{
                0.8090170f, 0.58778524f,
                0.5f, -0.3632713f,
                1.309017f, -0.95105654f,
                0.309017f, -0.95105654f,
                0.0f, -1.9021131f,
                -0.309017f, -0.95105654f,
                -1.309017f, -0.95105654f,
                -0.5f, -0.3632713f,
                -0.8090170f, 0.58778524f,
                0.0f,        0.0f
        };
        // A Path with no moveTo starts at (0,0), so the origin is one vertex of the star; the
        // translate in layoutNeedle puts that vertex on the needle end.
        for (int i = 0; i < starCoords.length; i += 2)
            STAR_PATH.lineTo(starCoords[i], starCoords[i + 1]);
        // Joins the last vertex back to the start so the outline is a closed shape.
        STAR_PATH.close();
    }

    /**
     * Lay out the info banner and compute how much the image has to grow for it
     */
    private void prepareInfoBanner(Canvas newImage) {
        // Both preferences are read on every call, so a change to the info style takes effect on
        // the next capture.
        boolean showInfo = (Boolean) GrgBuilderPrefs.getPref("img_cap_info");
        String infoStyle = (String) GrgBuilderPrefs.getPref("img_cap_info_style");
        boolean showInfoBanner = showInfo && infoStyle.equals("banner");

        // A banner on top shifts the image down by the banner height
        int topOffset = 0;
        int bannerHeight = 0;
        if (showInfoBanner) {
            float w = newImage.getWidth();
            float h = newImage.getHeight();
            // Called before the banner rects are built from C, D and E, the title, location and
            // date strings that drawOverlays also uses.
            super.b(newImage);
            infoBannerWidget.buildRects(this.C, this.D, this.E,
                    this.classification);
            infoBannerWidget.layout(w, h);

            int pos = infoBannerWidget.infoPos;
            // Rounded up with o added: a banner 41.3 px tall with o equal to 2 gives 44.
            bannerHeight = (int) Math.ceil(
                    infoBannerWidget.getBounds().height() + o);
            // Position 4 puts the banner on top; any other position leaves topOffset at 0 so the
            // growth goes at the bottom.
            if (pos == 4)
                topOffset = bannerHeight;
        }

        // Set instance variables
        this.topOffset = topOffset;
        // bottomOffset is the whole growth even for a top banner; getCornerPoints, a(Bitmap) and
        // expandImage use it as the size and topOffset only to tell the sides apart.
        this.bottomOffset = bannerHeight;
        hasBanner = showInfoBanner;
    }

    /**
     * Check if markers should be listed in the object point list
     *
     * @param m Map marker
     * @return True if the marker should be listed
     */
    private boolean isListable(am m) {
        // Eliminate the self-marker and GPS error shapes not flagged for the list
        return m != null && m != this.M.n() && m != this.t.getSelfMarker() &&
                (m.getMetaBoolean("addToObjList", true) ||
                        !m.getMetaString("shapeName", "")
                                .equals("GPS Error"));
    }

    /**
     * Moves the selected widget so it keeps the offset between its top-left and the finger
     * recorded by onPress, then notifies the listener.
     */
    private void dragWidget(float x, float y) {
        if (rendering)
            return;

        // Calculate drag difference from original position
        if (widgetOrigin != null && dragStart != null) {
            // New top-left is touch minus press point plus original top-left: origin (100, 50),
            // press (120, 60) and touch (150, 80) give (130, 70).
            x = x - dragStart.x + widgetOrigin.x;
            y = y - dragStart.y + widgetOrigin.y;
        }

        // The compass rose and the declination needle share one position, so dragging either moves
        // both; each turns the point into an offset from its own undragged top-left.
        if (selectedWidget != compassRoseWidget &&
                selectedWidget != magVarWidget) {
            selectedWidget.setDragPosition(x, y);
        } else {
            compassRoseWidget.setDragPosition(x, y);
            magVarWidget.setDragPosition(x, y);
        }

        if (listener != null)
            listener.m();
    }

    /**
     * Sort markers by group order, then by name
     */
    private void sortMarkers(List<am> markers) {
        // Sorts in place, so the list passed in, whether markers, listedMarkers or P, is reordered
        // for every holder of it.
        Collections.sort(markers, new Comparator<am>() {
            @Override
            public int compare(am m1, am m2) {
                ak g1 = m1.getGroup();
                ak g2 = m2.getGroup();
                // Group order decides when the orders differ, and markers without a group come
                // last. Otherwise the util.b.a strings are compared ignoring case.
                long order1 = g1 != null ? g1.l() : Long.MAX_VALUE,
                        order2 = g2 != null ? g2.l() : Long.MAX_VALUE;
                // Example: a marker whose group order is 3 sorts before one with no group, whose
                // order counts as Long.MAX_VALUE; equal orders fall through to the
                // case-insensitive string comparison.
                if (order1 < order2)
                    return -1;
                if (order1 > order2)
                    return 1;
                return com.galdetix.android.util.b.a(
                        m1).compareToIgnoreCase(
                        com.galdetix.android
                                .util.b.a(m2));
            }
        });
    }

    @Override
    public PointF getTouchOffset() {
        // With a top banner of 44 px the offset is (0, -44); without one it is (0, 0), the reverse
        // of the shift a(Canvas) applies.
        return new PointF(0f, -topOffset);
    }


    @Override
    public boolean onTap(PointF p) {
        // Taps are ignored while rendering or with no listener, and then report false.
        if (rendering || listener == null)
            return false;

        // Passing false lets non-movable widgets such as the banner and the cross answer taps as
        // well.
        Widget w = findWidgetAt(p, false);
        if (w != null) {
            if (w == infoBoxWidget || w == infoBannerWidget)
                listener.editInfo();
            else if (w == pointListWidget)
                listener.editPointList();
            else if (w == compassRoseWidget || w == magVarWidget)
                listener.editCompass();
            else if (w == mapScaleWidget || w == gridScaleWidget)
                listener.editMapScale();
            else if (w == crossWidget)
                listener.editCross();
            // Any hit consumes the tap, even a widget that no branch above matched.
            return true;
        }

        return false;
    }

    public GRGCapturePP(MapView mapView, Context context, rn outTarget,
                        rt params) {
        super(mapView, outTarget, params);
        this.context = context;

        // The stored title is read with the default title resource as fallback, the same way the
        // classification is read below.
        this.C = com.galdetix.android.imagecapture.d.a(
                "img_cap_title",
                context.getString(R.String.default_title));

        // Reuse last used classification
        classification = com.galdetix.android.imagecapture.d.a(
                "img_cap_classification",
                context.getString(R.String.unclassified));

        // We need to use the original map bearing
        if (params.f) {
            // Needs at least two corner points; the bearing runs from y to the midpoint of the
            // first two.
            GeoPoint[] cornerPoints = params.a;
            mapBearing = this.y.bearingTo(
                    GeoCalculations.midPointWGS84(cornerPoints[0],
                            cornerPoints[1]));
        }

        // computeVisibleMarkers builds a new list on each call, so markers and listedMarkers are
        // separate lists even when they start with the same entries.
        markers = computeVisibleMarkers();

        // Store up to maxVal in a list to be modified
        int maxVal = (int) GrgBuilderPrefs.getPref("grg_point_list_max_size");
        // Example: with a maximum of 10 and 14 listable markers, the point list keeps the first 10
        // in sorted order.
        if (maxVal < computeVisibleMarkers().size()) {
            listedMarkers = computeVisibleMarkers().subList(0, maxVal);
        } else {
            listedMarkers = computeVisibleMarkers();
        }

        infoBoxWidget = new InfoBoxWidget();
        infoBannerWidget = new InfoBannerWidget();
        pointListWidget = new PointListWidget();
        compassRoseWidget = new CompassRoseWidget();
        magVarWidget = new MagVarWidget();
        mapScaleWidget = new MapScaleWidget();
        gridScaleWidget = new GridScaleWidget();
        crossWidget = new CrossWidget();

        // The order here is the hit-test priority used by findWidgetAt.
        widgets = new Widget[]{
                infoBoxWidget, infoBannerWidget, pointListWidget,
                compassRoseWidget, magVarWidget,
                mapScaleWidget, gridScaleWidget, crossWidget
        };

        // F and G are converted once here, so later code treats them as being in the chosen unit;
        // an empty preference leaves them in meters.
        if (!"".equals(GrgBuilderPrefs.getPref("unit_of_measure"))) {
            // Convert the scale values from meters to the chosen unit
            String str = GrgBuilderPrefs.getPref("unit_of_measure").toString();
            String abbrev = extractUnitAbbrev(str);
            // The abbreviation comes from the text between the parentheses, e.g. "ft" from "Feet
            // (ft)".
            Span selectedUnit = Span.findFromAbbrev(abbrev);
            this.F = SpanUtilities.convert(this.F, Span.METER, selectedUnit);
            this.G = SpanUtilities.convert(this.G, Span.METER, selectedUnit);
        }
    }

    /**
     * Extracts the text inside the parentheses of a unit name.
     * Ex: "Meters (m)" -> "m"
     */
    public String extractUnitAbbrev(String str) {
        // A string without ')' makes substring throw StringIndexOutOfBoundsException; without '('
        // it returns everything before ')'. Empty input gives "".
        if (!str.isEmpty())
            return str.substring(str.indexOf("(") + 1, str.indexOf(")"));
        return "";
    }

    /**
     * Lays out and draws every overlay on h_2 after the base capture, while a(Canvas) still has
     * the canvas shifted by topOffset. Each block narrows left, top, right and scaleBarY, so later
     * widgets are placed in what earlier ones leave free.
     */
    public void drawOverlays() {
        this.outlineColor = a(Color.BLACK);
        this.textColor = a(Color.WHITE);

        // outH shrinks later by the banner height; outW stays the full width.
        int outW = h_2.getWidth();
        int outH = h_2.getHeight();
        float textPad = a(5.0f);
        Resources res = this.context.getResources();

        // Setup params for markers and widgets
        final String infoStyle = (String) GrgBuilderPrefs.getPref("img_cap_info_style");
        final boolean showArrows = (boolean) GrgBuilderPrefs.getPref("img_cap_arrows");
        final boolean showInfo = (boolean) GrgBuilderPrefs.getPref("img_cap_info");
        final boolean showScale = (boolean) GrgBuilderPrefs.getPref("img_cap_scale");
        final boolean showCross = (boolean) GrgBuilderPrefs.getPref(
                "grg_builder_show_cross");
        final boolean showVersion = (boolean) GrgBuilderPrefs.getPref(
                "grg_builder_show_version");

        boolean showInfoBox = showInfo && infoStyle.equals("box");
        final boolean showList = (boolean) GrgBuilderPrefs.getPref("grg_show_point_list");
        final boolean showListNewWay =
                showList && infoStyle.equals("banner");
        boolean showInfoBanner =
                showInfo && infoStyle.equals("banner");
        o();

        // Draw the texts queued while the base capture was rendering
        for (QueuedText queued : this.queuedTexts)
            super.a(queued.text, queued.point, queued.alignment, queued.color, queued.bold);
        // Cleared so the next render does not draw them twice.
        this.queuedTexts.clear();

        o();
        String ver = String.format(LocaleUtil.getCurrent(),
                res.getString(R.String.version_string), com.galdetix.android.util.a.f());
        this.i.setTextSize(k * 0.67f);
        // Built and positioned now so its top can bound the scale bars, but drawn only at the end
        // of this method.
        TextRect footerText = new TextRect(this.i, 0.0f, new String[]{
                ver + " Datum: " + GrgBuilderPrefs.getPref("com.galdetix.android.grgbuilder.gridDatum")});

        // Every widget starts hidden each render and only the ones laid out below are made
        // visible, so hit tests never find a widget left over from an earlier layout.
        for (Widget widget : widgets) {
            widget.setVisible(false);
        }

        // Get the string descriptions
        int crossColor = a((int) GrgBuilderPrefs.getPref("grg_builder_cross_color"));
        String location = colorizeText(this.D, "img_cap_location_color");
        String date = colorizeText(this.E, "img_cap_date_color");
        String title = colorizeText(this.C, "img_cap_title_color");
        String datum = (String) GrgBuilderPrefs.getPref("com.galdetix.android.grgbuilder.gridDatum");
        String classification = colorizeText(this.classification, "img_cap_classification_color");
        if (showCross && !FileSystemUtils.isEmpty(this.D)) {
            // Prefixes a "+" in the cross color, in the same tag form colorizeText uses; the mask
            // drops the alpha byte, so 0xFFFF0000 gives "<#FF0000>+</>".
            location = String.format("<#%06X>+</>%s", crossColor & 0xFFFFFF, location);
        }

        float right = outW;
        if (showInfoBanner) {
            infoBannerWidget.buildRects(title, location, date, classification);
            infoBannerWidget.layout(right, outH);
            // The banner's height comes off the drawing area whichever side it is on, so the
            // widgets below stay clear of it.
            outH = (int) (outH - infoBannerWidget.getBounds().height());
            infoBannerWidget.setVisible(true);
        }

        float bottom = outH;

        // Place version text
        o();
        // Placed textPad in from the left and textPad above the bottom of the drawing area with
        // flag 12.
        footerText.a(new PointF(textPad, bottom - textPad), 12);

        // Compute map scale and grid scale widths
        float barHeight = a(3.0f);
        float scaleBarY;
        // Without the version line the scale bars are measured from the bottom of the drawing
        // area.
        if (showVersion)
            scaleBarY = footerText.top;
        else
            scaleBarY = bottom;
        if (showScale) {
            // The cell-range style needs the grid visible and M.b() true; otherwise the ruler
            // below is used when grid display is on.
            if (GrgBuilderPrefs.getPref("grg_builder_scale_style").equals("cell_range")
                    && this.M.isVisible() && this.M.b()) {
                // Cells across the image: with z() of 1250 and M.f() of 100 this is 12.5.
                double grid_res_x = z() / this.M.f();
                float cellWidth = (float) (a() / grid_res_x);
                // Centre of the middle cell: 9.6 cells rounds to 10 and halves to 5, giving 5.5
                // cell widths; 7.4 rounds to 7 and the long division gives 3, so 3.5 cell widths.
                float cellX = (int) (Math.round(grid_res_x) / 2L) * cellWidth
                        + cellWidth / 2.0f;
                gridScaleWidget.layoutGridScale(cellX, bottom, cellWidth, barHeight);
                // The grid scale's top becomes the floor for the info box and the point list.
                scaleBarY = gridScaleWidget.getBounds().top;
                gridScaleWidget.setVisible(true);
            } else if ((boolean) GrgBuilderPrefs.getPref("grg_builder_show_grid")) {
                // Half a pad of gap above the version text, or a full pad above the bottom edge.
                float barY = scaleBarY - textPad / (showVersion ? 2 : 1);

                float barWidth, tickWidth;
                Object unitOfMeasure = GrgBuilderPrefs.getPref("unit_of_measure");
                if (unitOfMeasure != null) {
                    String unitName = unitOfMeasure.toString();
                    String abbrev = extractUnitAbbrev(unitName);
                    Span selectedUnit = Span.findFromAbbrev(abbrev);

                    // Share of the image width that F covers: with H equal to 2000 and F to 500 in
                    // the same unit, the bar is a quarter of outW. H is converted because F and G
                    // were converted in the constructor.
                    barWidth = (float) (this.F
                            / SpanUtilities.convert(this.H, Span.METER, selectedUnit)
                            * outW);
                    tickWidth = (float) (this.G
                            / SpanUtilities.convert(this.H, Span.METER, selectedUnit)
                            * outW);
                } else {
                    // With no unit preference F, G and H are divided as they stand.
                    tickWidth = (float) (this.G / this.H
                            * outW);
                    barWidth = (float) (outW * (this.F / this.H));
                }
                float halfWidth = right / 2.0f;
                // The centre puts the bar's left end textPad from the left edge: right 1000, bar
                // 250 and pad 5 give 500 - 375 + 5 = 130, so the bar spans 5 to 255. A bar wider
                // than right minus two pads is pinned to the middle by the minimum.
                float barX = Math.min(halfWidth,
                        halfWidth - (right - barWidth) / 2.0f + textPad);
                mapScaleWidget.layoutBar(barX, barY, barWidth,
                        tickWidth, barHeight);
                scaleBarY = mapScaleWidget.getBounds().top;
                mapScaleWidget.setVisible(true);
            }
        }

        // Left and right grid labels apply to MGRS, ABC123 and Alphanumeric formats.
        float left, top, outWidth;
        // Grid labels need the grid preference on and both M.b() and M.e() true; otherwise the
        // layout bounds stay at the full area.
        if ((boolean) GrgBuilderPrefs.getPref("grg_builder_show_grid") && this.M.b()
                && this.M.e()) {

            o();
            // Rows and columns are both counted in units of M.f(), and cellWidth serves for both,
            // so cells are square on the image: outW 1000 over 12.5 cells gives 80 px.
            final double mgrs_res_x = this.M.f();
            final double grid_res_x = z() / mgrs_res_x;
            final double grid_res_y = A() / mgrs_res_x;
            // ceil counts a partial cell at the edge, so 12.5 becomes 13.
            final int gridCols = (int) Math.ceil(grid_res_x);
            final int gridRows = (int) Math.ceil(grid_res_y);
            final float cellWidth = (float) (outW / grid_res_x);

            // Grid color made fully opaque
            int gridColor = (a(this.M.c()) & 0x00FFFFFF) - 0x01000000;
            this.i.setColor(gridColor);

            String gridStyle = (String) GrgBuilderPrefs.getPref("grg_builder_grid_style");
            boolean bothStyle = gridStyle.equals("both");

            if (bothStyle || gridStyle.equals("abc123")) {
                // Offset labels by half cell
                float cellOffset = cellWidth / 2.0f;
                float minTop = Math.min(cellOffset, k);
                float y = cellOffset;
                while (y + cellOffset < minTop && y < bottom) {
                    y += cellWidth;
                }
                float labelBottom = y + cellOffset;
                float labelTop = Math.max(0.0f, y - cellOffset);
                float h = labelBottom - labelTop;
                // Text is at most half a cell high so each number fits in its cell.
                this.i.setTextSize(Math.min(cellOffset, h));
                this.i.setTextAlign(Paint.Align.CENTER);

                // Column numbers along the top
                for (int col = 1; col <= gridCols; ++col) {
                    float x = col * cellWidth + cellOffset;
                    // Stops at the first column whose centre lies past the right bound.
                    if (x > right)
                        break;
                    TextRect t = new TextRect(this.i, 0.0f,
                            new String[]{String.valueOf(col)});
                    t.a(new PointF(x, labelTop + h / 2.0f), 18);
                    t.a(this.h_2, this.o, this.outlineColor);
                }
                // The bottom of the number row becomes the top bound for the compass, info box and
                // point list.
                top = Math.max(0.0f, labelBottom);

                // Row letters along the left side
                this.i.setTextSize(Math.min(cellOffset, a(24.0f)));
                for (int row = 1; row <= gridRows; ++row) {
                    float rowY = labelTop + h / 2.0f + row * cellWidth;
                    if (rowY > bottom)
                        break;
                    TextRect t = new TextRect(this.i, 0.0f,
                            new String[]{String.valueOf((char) (row + 64))});
                    t.a(new PointF(cellOffset, rowY), 18);
                    t.a(this.h_2, this.o, this.outlineColor);
                }
                // The letter column is one cell wide, so later widgets start to its right.
                left = Math.max(0.0f, cellWidth);
            } else {
                left = 0.0f;
                top = 0.0f;
            }

            // The label lets a failed datum conversion jump past the MGRS labels while outWidth is
            // still set.
            mgrsLabels:
            if (bothStyle || gridStyle.equals("mgrs")) {
                this.i.setTextSize(m);
                // Get updated Easting and Northing in the chosen format
                // GeoPoints should contain only the upper left coordinates
                GeoPoint[] points = this.M.l();
                MGRSPoint mgrsPoint;
                // With the alternate datum the first corner point is transformed before
                // conversion; otherwise it is converted on WGS 84 directly.
                if (GrgBuilderPrefs.getPref("com.galdetix.android.grgbuilder.gridDatum").equals(
                        Datum.ALTERNATE.getName())) {
                    try {
                        mgrsPoint = MgrsConverter.toMgrs(
                                DatumTransform.convert(
                                        points[0],
                                        DatumTransform.PARAMETERS), points[0]);
                    } catch (IllegalArgumentException e) {
                        // Without the converted corner the MGRS labels are left out; the rest is
                        // still drawn.
                        Log.e(TAG, e.toString());
                        // outWidth must be assigned on this path too, since Java requires it to be
                        // set before its use below.
                        outWidth = right;
                        break mgrsLabels;
                    }
                } else {
                    mgrsPoint = MGRSPoint.fromLatLng(
                            Ellipsoid.WGS_84,
                            points[0].getLatitude(), points[0].getLongitude(),
                            null);
                }
                // Zero is the fallback, so unparsable descriptors label the grid from 0.
                double easting = 0, northing = 0;
                try {
                    easting = Double.parseDouble(mgrsPoint.getEastingDescriptor());
                    northing = Double.parseDouble(mgrsPoint.getNorthingDescriptor());
                } catch (Exception e) {
                    // Unparsable descriptors stay at zero
                }
                // scale is 10 to the power of 5 minus the precision: precision 3 gives 100,
                // precision 5 gives 1; it is passed to e.a with each value.
                int precision = this.M.p();
                double scale = Math.pow(10.0, 5 - precision);

                // Offset labels by one cell
                float cellYOffset = Math.min(scaleBarY - textPad, bottom - cellWidth);
                PointF labelPoint = new PointF(0.0f, cellYOffset);
                float eastingTop = scaleBarY;

                // Starts at column 0 and includes column gridCols, so every grid line gets a label
                // unless it lies past the right bound.
                for (int col = 0; col <= gridCols; ++col) {
                    labelPoint.x = col * cellWidth;
                    if (labelPoint.x > right)
                        break;

                    double xVal = easting + col * mgrs_res_x;
                    int newEasting = (int) com.galdetix.android.imagecapture.e.a(xVal, scale, 1);
                    // Keeps values within one 100 km square: 100350 becomes 350.
                    if (newEasting >= 100000)
                        newEasting -= 100000;

                    TextRect coord = new TextRect(this.i, this.n, new String[]{
                            paddedFormat.format(newEasting).substring(0, precision)});
                    // Flag 4 when the label would not fit between its point and scaleBarY, flag 1
                    // otherwise; flag 8 is added either way.
                    int placement = scaleBarY - labelPoint.y < coord.height() ? 4 : 1;
                    coord.a(labelPoint, placement | 8);
                    coord.a(this.h_2, this.o,
                            this.outlineColor);

                    // Tracks the highest easting label so the widgets placed below the grid stay
                    // above it.
                    eastingTop = Math.min(eastingTop, coord.top);
                }

                // Draw the northing on the right-hand side in a column
                labelPoint.x = right / this.B;
                float textRight = right;
                // Works from the bottom row up; row r labels the line r cells down with northing
                // minus r times M.f().
                for (int row = gridRows; row > 0; --row) {
                    labelPoint.y = row * cellWidth;
                    if (labelPoint.y > bottom)
                        break;
                    if (labelPoint.y > bottom)
                        labelPoint.y = bottom;
                    else if (labelPoint.y < top)
                        labelPoint.y = top;
                    labelPoint.y /= this.B;

                    double yVal = northing - row * mgrs_res_x;
                    // A value below zero wraps into the 100 km square: northing 200, cell 100 and
                    // row 3 give -100, then 99900.
                    if (yVal < 0) {
                        yVal += 100000;
                    }
                    int newNorthing = (int) com.galdetix.android.imagecapture.e.a(yVal, scale, 1);
                    if (newNorthing >= 100000)
                        newNorthing -= 100000;
                    String newNorthingStr = paddedFormat.format(
                            newNorthing).substring(0, precision);

                    // super.a skips this class's queuing override, so northing labels go straight
                    // to the base implementation.
                    super.a(newNorthingStr, labelPoint, 36,
                            gridColor, false);
                    // textRight ends at the left edge of the widest northing label; it becomes
                    // right so later widgets stay clear of that column.
                    textRight = Math.min(textRight,
                            right - this.i.measureText(newNorthingStr));
                }
                // scaleBarY moves up to the highest easting label.
                scaleBarY = eastingTop;
                // outWidth keeps the full width so the cross stays centred on the image, not on
                // the area left of the northings.
                outWidth = right;
                right = textRight;
            } else {
                outWidth = right;
            }

            // Draw labels from preferences
            if ((boolean) GrgBuilderPrefs.getPref(
                    "grg_builder_additional_labels"))
                drawAdditionalLabels();
        } else {
            // With no grid labels, every widget may use the whole drawing area.
            top = 0.0f;
            outWidth = right;
            left = 0.0f;
        }

        // Draw the info banner
        infoBannerWidget.draw();

        // Draw the Compass
        o();
        String compassType = (String) GrgBuilderPrefs.getPref(
                "grg_builder_compass_style");
        int compassColor = a((int) GrgBuilderPrefs.getPref(
                "grg_builder_compass_color"));
        this.i.setColor(compassColor);

        if (showArrows) {
            // Both are laid out every time so the hidden one stays aligned with the shown one for
            // the next drag; only the chosen style is made visible and drawn.
            magVarWidget.layoutNeedle(left, top, right);
            compassRoseWidget.layoutRose(left, top, right);
            if (compassType.equals("full")) {
                compassRoseWidget.setVisible(true);
                compassRoseWidget.draw();
            } else {
                magVarWidget.setVisible(true);
                magVarWidget.draw();
            }
        }

        // Each returns at once unless its widget was made visible above.
        gridScaleWidget.draw();
        mapScaleWidget.draw();

        // Draw the info box
        if (showInfoBox) {
            infoBoxWidget.setVisible(true);
            // layoutAt offsets the rect that buildTextRect makes, so the build must come first.
            infoBoxWidget.buildTextRect(title, location, date,
                    datum, classification);
            infoBoxWidget.layoutAt(left, top, right, scaleBarY);
            infoBoxWidget.draw();
        }

        // Draw a list of points in the scene in a box somewhere
        if (showList && hasVisibleMarkers()) {
            pointListWidget.setVisible(true);
            // measureList must run before layoutList, which moves the listBounds that measureList
            // creates.
            sortMarkers(markers);
            pointListWidget.measureList();
            if (showListNewWay) {
                pointListWidget.layoutList(left, top, right, scaleBarY);
            } else {
                pointListWidget.layoutList(left, top, right, scaleBarY);
            }
            pointListWidget.draw();
        }
        if (showCross) {
            crossWidget.setVisible(true);
            // For the cross, setDragPosition sets the area it is centred in: the width before the
            // northing column and the height above a bottom banner.
            crossWidget.setDragPosition(outWidth, bottom);
            crossWidget.draw();
        }

        // Drops a selection hidden by a preference change so drags cannot move a widget that is
        // not drawn.
        if (selectedWidget != null && !selectedWidget.isVisible())
            selectedWidget = null;

        // Update capture bounds
        updateCaptureBounds();

        if (showVersion) {
            o();
            this.i.setColor(textColor);
            this.i.setTextSize(k * 0.67f);
            // Drawn last so no other overlay covers the version line.
            footerText.a(this.h_2, o * 0.67f,
                    this.outlineColor);
        }
    }

    /**
     * Draw repeated easting/northing or column/row labels inside the grid
     */
    public void drawAdditionalLabels() {
        Boolean showVersion = (Boolean) GrgBuilderPrefs.getPref("grg_builder_show_version");
        double mgrs_res_x = this.M.f();
        double grid_res_x = z() / mgrs_res_x;
        // Same opaque grid color as drawOverlays: the cleared alpha byte wraps to 0xFF.
        int gridColor = (a(this.M.c()) & 0x00FFFFFF) - 0x01000000;
        int width = h_2.getWidth();
        int height = h_2.getHeight();
        float bottom = height;
        float textPad = a(5.0f);
        float cellWidth = (float) (width / grid_res_x);
        Resources res = this.context.getResources();
        String gridStyle = (String) GrgBuilderPrefs.getPref("grg_builder_grid_style");
        o();
        String ver = String.format(LocaleUtil.getCurrent(),
                res.getString(R.String.version_string), com.galdetix.android.util.a.f());
        this.i.setTextSize(k * 0.67f);
        TextRect footerText = new TextRect(this.i, 0.0f, new String[]{
                ver + " Datum: " + GrgBuilderPrefs.getPref("com.galdetix.android.grgbuilder.gridDatum")});
        // Laid out only to find its top edge; this method never draws it.
        footerText.a(new PointF(textPad, bottom - textPad), 12);
        a(3.0f);
        // Labels stay above the version text when it is shown, otherwise above the bottom edge.
        float labelTop = showVersion ? footerText.top : bottom;
        this.i.setTextSize(m);
        GeoPoint[] points = this.M.l();
        MGRSPoint mgrsPoint;
        if (GrgBuilderPrefs.getPref("com.galdetix.android.grgbuilder.gridDatum").equals(
                Datum.ALTERNATE.getName())) {
            try {
                mgrsPoint = MgrsConverter.toMgrs(
                        DatumTransform.convert(points[0], DatumTransform.PARAMETERS),
                        points[0]);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.toString());
                // Without the converted corner no additional labels are drawn.
                return;
            }
        } else {
            mgrsPoint = MGRSPoint.fromLatLng(Ellipsoid.WGS_84,
                    points[0].getLatitude(), points[0].getLongitude(), null);
        }
        double easting = 0, northing = 0;
        try {
            easting = Double.parseDouble(mgrsPoint.getEastingDescriptor());
            northing = Double.parseDouble(mgrsPoint.getNorthingDescriptor());
        } catch (Exception e) {
            // Unparsable descriptors stay at zero
        }
        int precision = this.M.p();
        double scale = Math.pow(10.0, 5 - precision);
        // The abc123 block reuses labelPoint; the mgrs block builds its own points.
        float cellYOffset = Math.min(labelTop - textPad, bottom - cellWidth);
        PointF labelPoint = new PointF(0.0f, cellYOffset);
        double grid_res_y = A() / mgrs_res_x;
        int gridCols = (int) Math.ceil(grid_res_x);
        int gridRows = (int) Math.ceil(grid_res_y);

        if (gridStyle.equals("mgrs")) {
            float cellOffset = cellWidth / 2.0f;
            float rowTop = Math.max(0.0f, cellOffset);
            float rowSpan = cellOffset * 2.0f;

            // Northing columns every ten cells
            float columnX = cellOffset;
            // Every tenth column while more than eleven remain: with 35 columns, northings are
            // drawn at columns 0, 10 and 20.
            for (int col = 0; col < gridCols - 11; col += 10) {
                int row = 0;
                while (row <= gridRows) {
                    // rowTop plus half of rowSpan minus rowTop is three quarters of a cell, so
                    // with 80 px cells labels fall at y 60, 140, 220 and so on.
                    float rowY = rowTop + (rowSpan - rowTop) / 2.0f + row * cellWidth;
                    if (rowY > bottom)
                        break;
                    // row is incremented before the value is computed, so the first label shows
                    // northing minus one M.f().
                    row++;
                    // Below zero the northing wraps within the square, as in drawOverlays.
                    double yVal = northing - row * mgrs_res_x;
                    if (yVal < 0)
                        yVal += 100000;
                    int newNorthing = (int) com.galdetix.android.imagecapture.e.a(
                            yVal, scale, 1);
                    if (newNorthing >= 100000)
                        newNorthing -= 100000;
                    String northingStr = paddedFormat.format(newNorthing)
                            .substring(0, precision);
                    this.i.setColor(gridColor);
                    TextRect label = new TextRect(this.i, 0.0f,
                            new String[]{northingStr});
                    label.a(new PointF(columnX, rowY), 18);
                    label.a(this.h_2, this.o, this.outlineColor);
                }
                // rowSpan is one cell width, so the next column is ten cells to the right.
                columnX += 10.0f * rowSpan;
            }

            float minTop = Math.min(cellOffset, k);
            float y = cellOffset;
            while (y + cellOffset < minTop && y < bottom)
                y += cellWidth;
            float rowsTop = Math.max(0.0f, y - cellOffset);

            // Easting rows every eight cells
            for (int row = 0; row < gridRows - 9; row += 8) {
                // Four pixels below a quarter cell past rowsTop, plus whole cells.
                float rowY = 4.0f + rowsTop + cellOffset / 2.0f + row * cellWidth;
                if (rowY > height - 1)
                    break;
                for (int col = 0; col <= gridCols; col++) {
                    float colX = col * cellWidth + cellOffset;
                    if (colX > width)
                        break;
                    int newEasting = (int) com.galdetix.android.imagecapture.e.a(
                            easting + col * mgrs_res_x, scale, 1);
                    // Values stay within one 100 km square, as in drawOverlays.
                    if (newEasting >= 100000)
                        newEasting -= 100000;
                    this.i.setColor(gridColor);
                    TextRect label = new TextRect(this.i, this.n, new String[]{
                            paddedFormat.format(newEasting).substring(0, precision)});
                    label.a(new PointF(colX, rowY), Math.round(rowsTop) + 2);
                    label.a(this.h_2, this.o, this.outlineColor);
                }
            }
        }

        // Only the abc123 style draws the repeated numbers and letters below.
        if (gridStyle.equals("abc123")) {
            if (GrgBuilderPrefs.getPref("com.galdetix.android.grgbuilder.gridDatum").equals(
                    Datum.ALTERNATE.getName())) {
                try {
                    MgrsConverter.toMgrs(
                            DatumTransform.convert(points[0], DatumTransform.PARAMETERS),
                            points[0]);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, e.toString());
                    return;
                }
            } else {
                MGRSPoint.fromLatLng(Ellipsoid.WGS_84,
                        points[0].getLatitude(), points[0].getLongitude(), null);
            }
            float cellOffset = cellWidth / 2.0f;
            float minTop = Math.min(cellOffset, k);
            float y = cellOffset;
            while (y + cellOffset < minTop && y < bottom)
                y += cellWidth;
            float labelBottom = y + cellOffset;
            float rowsTop = Math.max(0.0f, y - cellOffset);
            float h = labelBottom - rowsTop;
            this.i.setTextSize(Math.min(cellOffset, h));
            this.i.setTextAlign(Paint.Align.CENTER);

            // Rows of column numbers
            int row = 16;
            while (row <= gridRows) {
                labelPoint.y = row * cellWidth - cellOffset;
                // Runs from column 1 to gridCols minus 2.
                for (int col = 1; col < gridCols - 1; col++) {
                    labelPoint.x = col * cellWidth + cellOffset;
                    if (labelPoint.x > width)
                        break;
                    // Skips columns 19, 29, 39 and so on, whose x equals that of the letter
                    // columns drawn below at 20, 30, 40.
                    if (col % 10 == 9 && col != 9)
                        continue;
                    this.i.setColor(gridColor);
                    TextRect label = new TextRect(this.i, 0.0f,
                            new String[]{String.valueOf(col)});
                    label.a(labelPoint, 16);
                    label.a(this.h_2, this.o, this.outlineColor);
                }
                // Once 4 to 7 rows remain, the next row is pulled toward the bottom: with 30 rows
                // and only the scale shown, rows 16 and 24 are drawn, then row becomes 21 + 8 =
                // 29. Exactly one of scale or version gives gridRows - 1, both give gridRows - 2,
                // neither gives gridRows.
                int remaining = gridRows - row;
                if (remaining >= 4 && remaining < 8) {
                    if ((Boolean) GrgBuilderPrefs.getPref("img_cap_scale")
                            && !(Boolean) GrgBuilderPrefs.getPref("grg_builder_show_version")
                            || !(Boolean) GrgBuilderPrefs.getPref("img_cap_scale")
                            && (Boolean) GrgBuilderPrefs.getPref("grg_builder_show_version")) {
                        row = gridRows - 9;
                    } else if ((Boolean) GrgBuilderPrefs.getPref("img_cap_scale")
                            && (Boolean) GrgBuilderPrefs.getPref("grg_builder_show_version")) {
                        row = gridRows - 10;
                    } else {
                        row = gridRows - 8;
                    }
                }
                row += 8;
            }

            // Columns of row letters
            int colRemainder = gridCols % 10;
            // Letter columns at 20 and then every ten; when ten more would overrun the grid the
            // step shrinks to the remainder, so 35 columns get letters at 20, 30 and 35.
            for (int col = 20; col <= gridCols; col += 10) {
                // col times cellWidth less half a cell is the centre of the col-th cell counting
                // from 1.
                labelPoint.x = col * cellWidth - cellOffset;
                for (int r = 1; r < gridRows; r++) {
                    labelPoint.y = h / 2.0f + rowsTop + r * cellWidth;
                    if (labelPoint.y > bottom)
                        break;
                    this.i.setTextSize(Math.min(cellOffset, a(24.0f)));
                    TextRect label = new TextRect(this.i, 0.0f,
                            new String[]{String.valueOf((char) (r + 64))});
                    label.a(new PointF(labelPoint.x, labelPoint.y), 18);
                    label.a(this.h_2, this.o, this.outlineColor);
                }
                // Move the last column toward the right edge
                if (col + 10 > gridCols && colRemainder != 0)
                    col -= 10 - colRemainder;
            }
        }
    }

    /**
     * Box of title, location, date, datum and classification; a dragged top-left, stored divided
     * by f, replaces the preferred corner until the position preference changes.
     */
    private class InfoBoxWidget extends Widget {
        private TextRect textRect;
        private PointF origin;
        /**
         * Position preference of the last layout; a drag holds only while the preference still
         * equals it.
         */
        private int position = 0;

        @Override
        public void draw() {
            if (!visible) return;

            o();
            int alignment = (int) GrgBuilderPrefs.getPref(
                    "img_cap_info_talign");
            Paint.Align[] alignValues = Paint.Align.values();
            // An out-of-range preference falls back to index 0 of Paint.Align.
            if (alignment < 0 || alignment >= alignValues.length)
                alignment = 0;
            i.setTextAlign(alignValues[alignment]);

            i.setStyle(Paint.Style.FILL);
            i.setColor(textColor);
            // textColor is on the paint for the helper call with the box, outlineColor for drawing
            // the text rect itself.
            com.galdetix.android.imagecapture.a.a(h_2, i, o, textRect, outlineColor);

            i.setColor(outlineColor);
            textRect.a(h_2);
        }

        @Override
        public RectF getBounds() {
            // Returns the text rect itself, so offsetting the result moves the box;
            // updateCaptureBounds copies it before shifting.
            return textRect;
        }

        @Override
        public boolean isMovable() {
            return true;
        }

        @Override
        public void setDragPosition(float x, float y) {
            if (this.origin == null)
                this.origin = new PointF();
            // Stored divided by f; layoutAt converts it back with a().
            origin.set(x / f, y / f);
        }

        void layoutAt(float left, float top, float right,
                      float bottom) {
            int infoPos = (int) GrgBuilderPrefs.getPref("grg_builder_info_pos");

            // A stored drag wins only while the position preference is unchanged; a new preference
            // discards it and lays out afresh.
            if (this.origin != null && infoPos == this.position) {
                textRect.offsetTo(a(origin.x), a(origin.y));
                return;
            }
            this.position = infoPos;
            origin = null;

            float pad = a(5.0f);
            left += pad;
            top += pad;
            // bottom and right become the top-left at which the box just fits inside the pads.
            bottom -= textRect.height() + pad;
            right -= textRect.width() + pad;

            switch (infoPos) {
                // Position 1 is top-left, 2 bottom-right, 3 bottom-left and any other value
                // top-right.
                case 1:
                    textRect.offsetTo(left, top);
                    break;
                case 2:
                    textRect.offsetTo(right, bottom);
                    break;
                case 3:
                    textRect.offsetTo(left, bottom);
                    break;
                default:
                    textRect.offsetTo(right, top);
                    break;
            }
        }

        void buildTextRect(String title, String loc, String date,
                           String datum, String classification) {
            o();
            List<String> items = new ArrayList<>();
            // Empty strings are skipped so no blank lines appear.
            if (!FileSystemUtils.isEmpty(title))
                items.add(title);
            if (!FileSystemUtils.isEmpty(loc))
                items.add(loc);
            if (!FileSystemUtils.isEmpty(date))
                items.add(date);
            if (!FileSystemUtils.isEmpty(datum))
                items.add(datum);
            if (!FileSystemUtils.isEmpty(classification))
                items.add(classification);
            TextRect rect = new TextRect(i, a(4.0f),
                    items.toArray(new String[0]));
            rect.a(0, Typeface.DEFAULT_BOLD);
            // Classification is the last item when present, so its line is bolded too.
            if (!FileSystemUtils.isEmpty(classification))
                rect.a(rect.a() - 1,
                        Typeface.DEFAULT_BOLD);
            textRect = rect;
        }
    }

    /**
     * Full-width banner with location at the left, title in the centre and date with
     * classification at the right; it cannot be moved, and its height decides how much
     * prepareInfoBanner grows the image.
     */
    private class InfoBannerWidget extends Widget {
        // Location on the left, title in the center, date and classification on the right
        private TextRect locationRect, titleRect, rightRect;

        private RectF bannerBounds;
        /**
         * Copied from grg_builder_info_pos in buildRects; 4 puts the banner on top, 5 at the
         * bottom.
         */
        private int infoPos;

        @Override
        public void draw() {
            if (!visible) return;
            // A top banner is drawn above the translated image
            if (this.infoPos == 4) {
                // a(Canvas) shifted the canvas down by topOffset; shifting back draws the banner
                // in the strip above the image, and the closing translate restores the shift.
                h_2.translate(0.0f, -topOffset);
            }

            o();

            i.setColor(textColor);
            com.galdetix.android.imagecapture.a.a(h_2, i, o, bannerBounds,
                    outlineColor);

            i.setColor(outlineColor);
            i.setTextAlign(Paint.Align.LEFT);
            // Each rect is placed in banner-relative coordinates, then moved by the banner's
            // top-left.
            locationRect.a(9);
            locationRect.offset(bannerBounds.left, bannerBounds.top);
            locationRect.a(h_2);

            i.setTextAlign(Paint.Align.CENTER);
            // Centred at half the banner width with flag 17.
            titleRect.a(
                    new PointF(bannerBounds.width() / 2.0f,
                            0.0f), 17);
            titleRect.offset(bannerBounds.left, bannerBounds.top);
            titleRect.a(h_2);

            i.setTextAlign(Paint.Align.RIGHT);
            // Anchored at the banner's right edge with flag 33.
            rightRect.a(
                    new PointF(bannerBounds.width(), 0.0f),
                    33);
            rightRect.offset(bannerBounds.left, bannerBounds.top);
            rightRect.a(h_2);

            // Restore the translation
            if (this.infoPos == 4) {
                h_2.translate(0.0f, topOffset);
            }
        }

        @Override
        public RectF getBounds() {
            return bannerBounds;
        }

        @Override
        public boolean isMovable() {
            return false;
        }

        @Override
        public void setDragPosition(float x, float y) {
        }

        void layout(float width, float height) {
            // As tall as the tallest of the three rects, so buildRects must run first.
            bannerBounds = new RectF(0.0f, 0.0f, width,
                    Math.max(Math.max(rightRect.height(), locationRect.height()),
                            titleRect.height()));
            // Position 5 moves it to the bottom of the given height; other positions keep it at y
            // 0.
            if (infoPos == 5)
                bannerBounds.offsetTo(0.0f, height - bannerBounds.height());
        }

        void buildRects(String title, String loc, String date,
                        String classification) {
            o();

            titleRect = new TextRect(i, l, new String[]{title});
            titleRect.a(0, Typeface.DEFAULT_BOLD);

            locationRect = new TextRect(i, l, new String[]{loc});

            infoPos = (int) GrgBuilderPrefs.getPref("grg_builder_info_pos");
            // For a top banner the classification comes first and is bold; otherwise it follows
            // the date and the line at index a() minus 1 is bold.
            if (infoPos == 4) {
                rightRect = new TextRect(i, l,
                        new String[]{classification, date});
                rightRect.a(0, Typeface.DEFAULT_BOLD);
            } else {
                rightRect = new TextRect(i, l, new String[]{date,
                        classification});
                rightRect.a(rightRect.a() - 1,
                        Typeface.DEFAULT_BOLD);
            }
        }
    }

    /**
     * Box listing the icon and title of listable markers from listedMarkers, at most maxCount
     * rows; measureList sizes it, layoutList places it, and a dragged top-left holds until the
     * info position preference changes.
     */
    private class PointListWidget extends Widget {
        private int maxCount;
        private RectF listBounds;
        /**
         * Dragged top-left divided by f, or null while the list follows the preferences.
         */
        private PointF dragPosition;
        private int lastInfoPos = 0;

        private int countListed() {
            // Only listable markers count, so maxCount never exceeds the entries that can fill
            // rows.
            int n = 0;
            for (am m : listedMarkers) {
                if (isListable(m))
                    n++;
            }
            return n;
        }

        @Override
        public void draw() {
            if (!visible) return;
            o();

            // Refreshed so the current maximum and list are used even if measureList has not run
            // since they changed.
            updateMaxCount();

            // This local shadows the outer textColor, so titles are filled with the raw preference
            // color rather than one passed through a().
            int textColor = (int) GrgBuilderPrefs.getPref(
                    "grg_point_list_text_color");

            i.setTextSize(k * 0.75f);
            i.setTextAlign(Paint.Align.CENTER);
            i.setStyle(Paint.Style.FILL);

            // Translucent background
            i.setColor(Color.argb(64, 0, 0, 0));
            h_2.drawRoundRect(listBounds, l, l, i);
            o();

            int iPos = 0;

            // iPos counts the rows drawn; markers past maxCount or not listable are skipped.
            for (am m : listedMarkers) {
                if (iPos >= maxCount || !isListable(m)) {
                    continue;
                }

                // Only ar markers get a row, and they are skipped before iPos advances.
                if (!(m instanceof ar))
                    continue;
                String title = m.getTitle();
                // Rows split the list height evenly: 200 px over 5 rows gives 40 px each.
                float rowHeight = listBounds.height() / maxCount;
                float inset = k * 0.45f;
                // The pre-increment in the bottom edge is what advances the row counter.
                Rect rect = new Rect(
                        (int) listBounds.left,
                        (int) listBounds.top + (int) (iPos * rowHeight),
                        (int) listBounds.right,
                        (int) listBounds.top + (int) (rowHeight * ++iPos));

                final ar pm = (ar) m;
                // Icon visibility 2 leaves out the icon but still draws the title.
                if (pm.getIconVisibility() != 2) {
                    f();

                    // Add the icon
                    PointF imgSize = new PointF(0, 0);

                    Icon icon = pm.getIcon();
                    final float dpiScale =
                            t.getResources().getDisplayMetrics().density;
                    String iconPath = icon.getImageUri(pm.getState());
                    Bitmap bitmap = a(iconPath);
                    if (bitmap != null) {
                        float width = bitmap.getWidth(),
                                height = bitmap.getHeight();
                        float geoWidth = width, geoHeight = height;
                        // Resource images are counted in density-independent units: a 48 px
                        // resource bitmap at density 2 counts as 24.
                        if (iconPath.startsWith("resource") ||
                                iconPath.startsWith("android.resource")) {
                            geoWidth /= dpiScale;
                            geoHeight /= dpiScale;
                        }

                        float imgWidth = icon.getWidth();
                        float imgHeight = icon.getHeight();
                        // Negative values mean non-geo aware icon
                        if (imgWidth <= 0)
                            imgWidth = geoWidth;
                        if (imgHeight <= 0)
                            imgHeight = geoHeight;
                        // Sizes are scaled against 32 units: a 24-unit icon becomes 0.75 times k.
                        imgSize.x = k * (imgWidth / 32f);
                        imgSize.y = k * (imgHeight / 32f);
                        int iconColor = icon.getColor(0);

                        i.setColor(Color.WHITE);
                        // A non-white icon color tints the bitmap by multiplying and sets the
                        // paint's alpha; white icons draw as they are.
                        if (iconColor != Color.WHITE) {
                            i.setColorFilter(new PorterDuffColorFilter(
                                    iconColor, PorterDuff.Mode.MULTIPLY));
                            i.setAlpha(Color.alpha(iconColor));
                        }

                        Matrix iconMatrix = new Matrix();
                        // Centres the bitmap on the origin, scales it to imgSize, then moves its
                        // centre inset from the left and shiftDown below the row top.
                        iconMatrix.postTranslate(-width / 2, -height / 2);
                        iconMatrix.postScale(imgSize.x / width,
                                imgSize.y / height);

                        float shiftDown = k * 0.52f;
                        iconMatrix.postTranslate(
                                listBounds.left + inset,
                                rect.top + shiftDown);
                        h_2.drawBitmap(bitmap, iconMatrix, i);

                        // Reset so the tint and alpha do not carry into the title or later
                        // widgets.
                        i.setColorFilter(null);
                        i.setAlpha(255);
                    }
                }

                if (!FileSystemUtils.isEmpty(m.getTitle())) {
                    int alignment = (int) GrgBuilderPrefs.getPref(
                            "grg_point_list_talign");
                    Paint.Align[] alignValues = Paint.Align.values();
                    if (alignment < 0 || alignment >= alignValues.length)
                        alignment = 0;
                    i.setTextAlign(alignValues[alignment]);

                    int icon_pad = (int) (k * 0.2f);
                    int pad_x = (int) inset + icon_pad + 5;

                    int baseline = rect.top + (int) (k * 0.75f);
                    int text_x;

                    // String measuring
                    Rect txt_rect = new Rect();
                    i.setTextSize(k * 0.75f);
                    i.getTextBounds(title, 0, title.length(), txt_rect);

                    // Alignment 2 ends the text 5 px from the right edge, 1 starts it about 57%
                    // across the row (width divided by 1.75), and 0 starts it past the icon
                    // padding.
                    switch (alignment) {
                        case 2:
                            text_x = rect.right - 5;
                            break;
                        case 1:
                            text_x = rect.left
                                    + (int) ((rect.right - rect.left) / 1.75) + 5;
                            break;
                        case 0:
                            text_x = rect.left + pad_x + 5;
                            break;
                        default:
                            text_x = 0;
                            break;
                    }

                    // Stroking in the outline color and then filling gives outlined text.
                    i.setStyle(Paint.Style.STROKE);
                    i.setColor(outlineColor);
                    h_2.drawText(title, text_x, baseline, i);
                    i.setStyle(Paint.Style.FILL);
                    i.setColor(textColor);
                    h_2.drawText(title, text_x, baseline, i);
                }
            }
        }

        @Override
        public RectF getBounds() {
            return listBounds;
        }

        @Override
        public boolean isMovable() {
            return true;
        }

        @Override
        public void setDragPosition(float x, float y) {
            if (dragPosition == null)
                dragPosition = new PointF();
            // Stored divided by f; layoutList applies it through a().
            dragPosition.set(x / f, y / f);
        }

        void layoutList(float left, float top, float right,
                        float bot) {

            // Check pref to know which list style we're using
            int infoPos = (int) GrgBuilderPrefs.getPref("grg_builder_info_pos");
            int listPos = (int) GrgBuilderPrefs.getPref("grg_builder_point_list_pos");

            // Like the info box, a drag holds only while grg_builder_info_pos is unchanged, even
            // in banner style where listPos chooses the corner.
            if (this.dragPosition != null && infoPos == this.lastInfoPos) {
                listBounds.offsetTo(a(dragPosition.x),
                        a(dragPosition.y));
                return;
            }
            this.lastInfoPos = infoPos;
            dragPosition = null;

            float pad = a(5.0f);
            float infoHeight = 0f;
            // Only a visible info box without a banner pushes the list down, and its bottom up, by
            // the box height plus 25 px.
            if (!infoBannerWidget.isVisible()
                    && infoBoxWidget.isVisible()) {
                // Stay clear of the info box
                if (infoBoxWidget.getBounds() != null)
                    infoHeight = 25.0f + infoBoxWidget.getBounds().height();
            } else if (infoBannerWidget.isVisible()) {
                infoBannerWidget.getBounds();
            }
            left += pad;
            top += pad + infoHeight;
            // bot and right become the top-left at which the list just fits at the bottom and
            // right.
            bot -= listBounds.height() + pad + infoHeight;
            right -= listBounds.width() + pad;

            boolean defaultStyle = GrgBuilderPrefs.getPref(
                    "img_cap_info_style").equals("box");
            // Box style reuses the info box corner codes 1 to 3; banner style uses codes 7 to 9;
            // any other value means top-right.
            if (defaultStyle) {
                switch (infoPos) {
                    case 1:
                        listBounds.offsetTo(left, top);
                        break;
                    case 2:
                        listBounds.offsetTo(right, bot);
                        break;
                    case 3:
                        listBounds.offsetTo(left, bot);
                        break;
                    default:
                        listBounds.offsetTo(right, top);
                        break;
                }
            } else {
                switch (listPos) {
                    case 7:
                        listBounds.offsetTo(left, top);
                        break;
                    case 8:
                        listBounds.offsetTo(right, bot);
                        break;
                    case 9:
                        listBounds.offsetTo(left, bot);
                        break;
                    default:
                        listBounds.offsetTo(right, top);
                        break;
                }
            }
        }

        // Measure widget
        // <icon> <pmName>
        void measureList() {
            o();
            updateMaxCount();

            int n = 0;

            // Find longest title
            String longest = "";
            // Picks the title with the most characters among the first maxCount listable markers;
            // only that one is measured, so a shorter title in wider glyphs is not considered.
            for (am m : listedMarkers) {
                if (n >= maxCount)
                    break;
                if (!FileSystemUtils.isEmpty(m.getTitle()) && isListable(m)) {
                    if (m.getTitle().length() > longest.length())
                        longest = m.getTitle();
                    ++n;
                }
            }
            // String measuring
            Rect rect = new Rect();
            i.getTextBounds(longest, 0, longest.length(), rect);

            // Width is the text plus k times 0.55 for the icon, k times 0.2 padding and 15 px;
            // each row gets the text height plus 10 px.
            listBounds = new RectF(0, 0,
                    rect.width() + (int) (k * 0.55f) + (int) (k * 0.2f) + 15,
                    (rect.height() + 10) * maxCount);
        }

        void updateMaxCount() {
            // Number of markers that can be displayed
            int prefVal =
                    (int) GrgBuilderPrefs.getPref("grg_point_list_max_size");
            // A maximum of 10 with 4 listable markers gives 4.
            this.maxCount = Math.min(prefVal, countListed());
        }
    }

    /**
     * Rose with a spoke and a label for each direction, turned by mapBearing; layoutRose must run
     * before draw, which reads the labels by direction. A drag is kept as an offset from the
     * undragged top-left until the compass position preference changes.
     */
    private class CompassRoseWidget extends Widget {
        private float roseRight;
        private PointF dragOffset;
        private final Map<DirectionType, TextRect> labels = new HashMap<>();
        private final Path rosePath = new Path();
        /**
         * Compass position preference of the last layout.
         */
        private int lastPos = 0;
        /**
         * anchor and roseRight are stored divided by f and frozen once a drag exists, so the base
         * layout does not move under the drag.
         */
        private final PointF anchor = new PointF();
        /**
         * Top-left before any drag offset; setDragPosition measures from here.
         */
        private final PointF dragBase = new PointF();
        private final RectF bounds = new RectF();

        /**
         * Get text alignment flag for the given angle
         *
         * @param angle Angle in degrees
         * @return Alignment flag
         */
        private int getDirectionFlag(double angle) {
            double normalized = com.galdetix.android.imagecapture.a.c(angle);
            // The four tests cover every value except NaN, which alone reaches the final return:
            // within 45 of 0 or 360 gives 4, 135 to 225 gives 1, between 225 and 315 gives 32,
            // between 45 and 135 gives 8.
            if (normalized >= 315 || normalized <= 45)
                return 4;
            if (normalized >= 135 && normalized <= 225)
                return 1;
            if (normalized > 225 && normalized < 315)
                return 32;
            if (normalized > 45 && normalized < 135)
                return 8;
            return 18;
        }

        @Override
        public void draw() {
            if (!visible) return;
            o();

            // Draw the text labels
            i.setTextAlign(Paint.Align.CENTER);
            i.setTextSize(k * 0.75f);
            i.setStyle(Paint.Style.FILL);
            i.setColor(a(
                    (int) GrgBuilderPrefs.getPref(
                            "grg_builder_compass_color")));
            for (DirectionType dir : DirectionType.values()) {
                if (dir == DirectionType.UNKNOWN)
                    continue;
                // Non-null as long as layoutRose has run, since it fills every direction except
                // UNKNOWN.
                labels.get(dir).a(h_2, o, outlineColor);
            }

            // Draw the rose path
            i.setStyle(Paint.Style.STROKE);
            com.galdetix.android.imagecapture.a.a(h_2, rosePath, o, i,
                    outlineColor);
        }

        @Override
        public RectF getBounds() {
            return bounds;
        }

        @Override
        public boolean isMovable() {
            return true;
        }

        @Override
        public void setDragPosition(float x, float y) {
            if (dragOffset == null)
                dragOffset = new PointF();
            // Offset from the undragged top-left, divided by f: a base left of 300 dragged to 330
            // stores 30 / f.
            dragOffset.set((x - dragBase.x) / f,
                    (y - dragBase.y) / f);
        }

        /**
         * Layout compass rose
         *
         * @param left  Left bound
         * @param top   Top bound
         * @param right Right bound
         */
        void layoutRose(float left, float top, float right) {
            // First layout without worrying about drag position
            if (this.dragOffset == null) {
                // Recorded only while not dragged, so the base stays the one the drag offset was
                // measured from.
                anchor.set(left / f, top / f);
                roseRight = right / f;
            }

            o();

            // Text size
            i.setTextSize(k * 0.75f);

            float pad = a(5.0f);

            // Build the text labels
            labels.clear();
            for (DirectionType dir : DirectionType.values()) {
                if (dir == DirectionType.UNKNOWN)
                    continue;
                String abbrev = dir.getAbbreviation();
                int ddeg = (int) Math.round(dir.getAngle());
                // North is labelled 360° rather than 0°.
                if (ddeg == 0)
                    ddeg = 360;
                // Uses the direction's angle minus the map bearing, so label alignment follows the
                // rotation.
                int alignment = getDirectionFlag(dir.getAngle()
                        - mapBearing);

                final String label;
                // Southern labels put the abbreviation over the degrees, east puts them side by
                // side as abbreviation then "90°", west as "270°" then abbreviation, and all
                // others put the degrees over the abbreviation.
                switch (dir) {
                    case SOUTH:
                    case SOUTHEAST:
                    case SOUTHWEST:
                        label = abbrev + "\n" + ddeg + "\u00b0";
                        break;
                    case EAST:
                        label = abbrev + ddeg + "\u00b0";
                        break;
                    case WEST:
                        label = ddeg + "\u00b0" + abbrev;
                        break;
                    default:
                        label = ddeg + "\u00b0\n" + abbrev;
                        break;
                }
                TextRect rect = new TextRect(i, l * 0.75f, new String[]{label});
                if (dir == DirectionType.NORTH)
                    rect.a(1, Typeface.DEFAULT_BOLD);
                rect.a(alignment);
                labels.put(dir, rect);
            }

            // Compute position
            int pos = (int) GrgBuilderPrefs.getPref("grg_builder_compass_pos");
            // The longest spoke is five times the label text size; rectSize is a tenth of it.
            float minSize = k * 0.75f * 5.0f;
            float rectSize = minSize / 10.0f;

            // Center
            PointF center = new PointF(
                    minSize + pad,
                    a(anchor.y) + minSize + pad + labels.get(
                            DirectionType.NORTH).height());
            // Position 0 places it from the left bound plus the west label; any other value
            // right-aligns it against roseRight minus the east label.
            if (pos == 0) { // Left
                center.x += a(anchor.x) + labels.get(DirectionType.WEST).width();
            } else {
                center.x = a(roseRight) - center.x
                        - labels.get(DirectionType.EAST).width();
            }

            // Create the path and place the labels
            rosePath.reset();
            for (DirectionType dir : DirectionType.values()) {
                if (dir == DirectionType.UNKNOWN)
                    continue;
                double angle = dir.getAngle();
                // Multiples of 90 are cardinal and get full-length spokes drawn with rectSize; the
                // others get short lines two thirds as long.
                boolean cardinal = ((int) angle % 90) == 0;
                float radius = minSize
                        / (cardinal ? 1.0f : 1.5f);
                double relAngle = angle - mapBearing;
                PointF labelPos = com.galdetix.android.imagecapture.a.a(center, relAngle, radius);
                if (cardinal) {
                    com.galdetix.android.imagecapture.a.a(rosePath, center, labelPos,
                            rectSize, 135.0f);
                } else { // Short line
                    com.galdetix.android.imagecapture.a.a(rosePath, center, (float) relAngle, radius);
                }
                // Labels were built around the origin and are moved here to their spoke ends.
                labels.get(dir).offset(labelPos.x, labelPos.y);
            }

            // Bounds
            bounds.set(labels.get(DirectionType.WEST).left,
                    labels.get(DirectionType.NORTH).top,
                    labels.get(DirectionType.EAST).right,
                    labels.get(DirectionType.SOUTH).bottom);
            dragBase.set(bounds.left, bounds.top);

            // Apply drag offset
            if (dragOffset != null && this.lastPos == pos) {
                float ox = a(dragOffset.x),
                        oy = a(dragOffset.y);
                for (TextRect r : labels.values())
                    r.offset(ox, oy);
                rosePath.offset(ox, oy);
                bounds.offset(ox, oy);
                return;
            }
            dragOffset = null;
            this.lastPos = pos;
        }
    }

    /**
     * Declination indicator: a needle 25° off the map's north toward the sign of the declination,
     * a dashed arc back to north, a star-tipped line and a text box with the value in degrees and
     * mils. It is laid out with the compass rose in the same call and follows the same drag rules.
     */
    private class MagVarWidget extends Widget {
        private PointF needleEnd;
        private PointF labelPos;
        private PointF dragOffset;
        private float armWidth;
        private float radius;
        private float needleLength;
        private float rightBound;
        private TextRect declLabel;
        private int lastPos = 0;
        private final PointF dragAnchor = new PointF();
        private final PointF dragBase = new PointF();
        private final RectF bounds = new RectF();
        private final RectF pathBounds = new RectF();
        private final Path arcPath = new Path();
        private final Path needlePath = new Path();
        private PointF pivot = new PointF();
        /**
         * declination, sweep and rotation are fixed when the widget is built and are not updated
         * later.
         */
        private final float declination;
        private final float sweep;
        private final float rotation;

        private MagVarWidget() {
            // Computed at the location of y, at zero altitude, for the current date.
            float decl = new GeomagneticField(
                    (float) GRGCapturePP.this.y.getLatitude(),
                    (float) GRGCapturePP.this.y.getLongitude(),
                    0f, CoordinatedTime.currentDate().getTime()).getDeclination();
            // Normalised to the range -180 to 180: 350 becomes -10.
            declination = decl > 180.0f ? decl - 360.0f : decl;
            // The needle uses a fixed 25° toward the sign of the declination, and rotation adds
            // the bearing: declination -10 with bearing 30 gives sweep -25 and rotation -55.
            sweep = declination < 0f ? -25f : 25f;
            rotation = (float) (sweep - mapBearing);
        }

        @Override
        public void draw() {
            if (!visible) return;
            o();
            i.setTextSize(k * 0.75f);
            i.setTextAlign(Paint.Align.CENTER);
            i.setStyle(Paint.Style.FILL);

            // Translucent background behind the declination text
            i.setColor(Color.argb(64, 0, 0, 0));
            h_2.drawRoundRect(declLabel, l, l, i);

            int compassColor = a((int) GrgBuilderPrefs.getPref("grg_builder_compass_color"));
            i.setColor(compassColor);
            declLabel.a(h_2, o, outlineColor);

            i.setStrokeWidth(o * 0.5f);
            i.setStyle(Paint.Style.STROKE);
            // Dashes of a(0.1) on and a(0.75) off for the arc.
            i.setPathEffect(new
                    DashPathEffect(
                    new float[]{
                            a(0.1f), a(0.75f)
                    }, 0f));
            com.galdetix.android.imagecapture.a.a(h_2, arcPath, o * 0.5f, i, outlineColor);

            i.setPathEffect(null);
            i.setStrokeWidth(o);
            i.setStrokeJoin(Paint.Join.MITER);
            float miter = i.getStrokeMiter();
            // The miter limit is doubled for the needle's sharp arm and restored right after
            // drawing.
            i.setStrokeMiter(2.0f * miter);
            i.setStyle(Paint.Style.STROKE);
            i.setColor(compassColor);
            com.galdetix.android.imagecapture.a.a(h_2, needlePath, o, i, outlineColor);
            i.setStrokeMiter(miter);
            i.setStrokeJoin(Paint.Join.ROUND);
            i.setStyle(Paint.Style.FILL);

            // Draw the MN label
            i.setTextSize(k * 0.5f);
            TextRect rect = new TextRect(i, l, new String[]{"MN"});
            // save and restore keep the rotation used for "MN" from affecting later drawing.
            rect.a(20);
            h_2.save();
            h_2.translate(labelPos.x, labelPos.y);
            h_2.rotate(rotation);
            rect.a(h_2, o, outlineColor);
            h_2.restore();
        }

        @Override
        public RectF getBounds() {
            return bounds;
        }

        @Override
        public boolean isMovable() {
            return true;
        }

        @Override
        public void setDragPosition(float x, float y) {
            if (dragOffset == null)
                dragOffset = new PointF();
            dragOffset.set((x - dragBase.x) / f,
                    (y - dragBase.y) / f);
        }

        /**
         * Layout the needle indicator
         *
         * @param left  Left bound
         * @param top   Top bound
         * @param right Right bound
         */
        void layoutNeedle(float left, float top, float right) {
            float pad = a(5f);
            i.setTextSize(k * 0.75f);

            // Needle length
            radius = a(40f);
            needleLength = radius * 0.8f;
            armWidth = a(6f);

            // Only the first undragged layout records the bounds; left is stored as given while
            // top and right are divided by f.
            if (dragOffset == null) {
                dragAnchor.set(left, top / f);
                rightBound = right / f;
            }

            // Rotated endpoints
            PointF mnEnd = com.galdetix.android.imagecapture.a.a(-mapBearing, radius);
            needleEnd = com.galdetix.android.imagecapture.a.a(rotation, needleLength);

            // Center (pivot) point
            pivot.set(0f, a(dragAnchor.y) + k / 2f + pad * 2f);
            pivot.y = (float) (pivot.y + com.galdetix.math.c.b(0.0, -mnEnd.y, -needleEnd.y));

            // Update drawn positions with pivot
            mnEnd.x += pivot.x;
            mnEnd.y += pivot.y;
            needleEnd.x += pivot.x;
            needleEnd.y += pivot.y;

            // North label position
            labelPos = com.galdetix.android.imagecapture.a.a(pivot, rotation,
                    needleLength + armWidth * 0.75f);

            // Declination text
            String decl = String.format(
                    context.getString(R.String.deg_north),
                    Math.abs(declination))
                    + (declination < 0 ? "W" : "E") + "\n"
                    + AngleUtilities.format(com.galdetix.android.imagecapture.a.c(declination),
                    Angle.DEGREE, Angle.MIL);
            declLabel = new TextRect(i, l, new String[]{decl});

            // Find left/right bounds
            float lx = (float) com.galdetix.math.c.a(
                    labelPos.x, mnEnd.x, pivot.x);
            float rx = (float) com.galdetix.math.c.b(
                    labelPos.x, mnEnd.x, pivot.x);
            float needleSpan = rx - lx;

            // Offset to the left or right side
            float xOffset;
            int pos = (int) GrgBuilderPrefs.getPref("grg_builder_compass_pos");
            // Left placement starts at left plus pad and shifts right past any part of the needle
            // left of the pivot, and past the text when a negative declination puts it on the
            // left; right placement mirrors this, and any other position leaves the offset at 0.
            if (pos == 0) { // Left
                xOffset = left + pad;
                if (lx < pivot.x)
                    xOffset += needleSpan + pad;
                if (declination < 0)
                    xOffset += declLabel.width() + pad;
            } else if (pos == 1) { // Right
                xOffset = right - pad;
                if (rx > pivot.x)
                    xOffset -= needleSpan + pad;
                if (declination > 0)
                    xOffset -= declLabel.width() + pad;
            } else {
                xOffset = 0f;
            }

            // Apply offset
            pivot.x += xOffset;
            needleEnd.x += xOffset;
            labelPos.x += xOffset;
            mnEnd.x += xOffset;
            lx += xOffset;
            rx += xOffset;

            // Anchor the declination text on the appropriate side
            float y = (pivot.y + mnEnd.y) / 2.0f;
            float x;
            int align;
            if (declination < 0) {
                x = lx - pad;
                align = 34;
            } else {
                x = rx + pad;
                align = 10;
            }

            // Move out of the way of the needle
            if (lx < pivot.x && x < pivot.x)
                x -= pad;
            else if (rx > pivot.x && x > pivot.x)
                x += pad;
            declLabel.a(new PointF(x, y), align);

            // Arc path
            arcPath.reset();
            // The arc starts at rotation minus 90 and sweeps by minus sweep, so it ends at minus
            // mapBearing minus 90 in arcTo's frame; with bearing 0 and sweep 25 it runs from -65°
            // to -90°, straight up.
            float arcRadius = needleLength + armWidth * 0.25f;
            arcPath.arcTo(new RectF(
                            pivot.x - arcRadius, pivot.y - arcRadius,
                            pivot.x + arcRadius, pivot.y + arcRadius),
                    rotation - 90.0f, -sweep, true);

            // Needle path starting at the pivot
            needlePath.reset();
            needlePath.moveTo(pivot.x, pivot.y);
            needlePath.lineTo(needleEnd.x, needleEnd.y);
            // The arm leaves the needle end at 160° from rotation toward its sign; a rotation of
            // exactly 0 makes signum 0, so the arm then points along rotation.
            PointF armEnd = com.galdetix.android.imagecapture.a.a(
                    needleEnd, rotation + Math.signum(rotation) * 160.0f, armWidth);
            needlePath.lineTo(armEnd.x, armEnd.y);
            PointF tail = com.galdetix.android.imagecapture.a.a(pivot, rotation,
                    needleLength - armWidth / 2.0f);
            needlePath.lineTo(tail.x, tail.y);
            com.galdetix.android.imagecapture.a.a(needlePath, pivot, mnEnd);

            // Star at the end of the north needle
            Matrix star = new Matrix();
            // The star is scaled by o, turned by minus the bearing, and moved so its origin vertex
            // sits on mnEnd.
            star.postScale(o, o);
            star.postRotate((float) -mapBearing);
            star.postTranslate(mnEnd.x, mnEnd.y);
            needlePath.addPath(STAR_PATH, star);
            needlePath.computeBounds(pathBounds, true);

            // Update bounds
            bounds.set(Math.min(pathBounds.left, declLabel.left),
                    Math.min(pathBounds.top, declLabel.top),
                    Math.max(pathBounds.right, declLabel.right),
                    Math.max(pathBounds.bottom, declLabel.bottom));
            dragBase.set(bounds.left, bounds.top);

            // Apply drag offset
            if (dragOffset != null && pos == this.lastPos) {
                float ox = a(dragOffset.x),
                        oy = a(dragOffset.y);
                pivot.set(pivot.x + ox, pivot.y + oy);
                needleEnd.set(needleEnd.x + ox,
                        needleEnd.y + oy);
                labelPos.set(labelPos.x + ox,
                        labelPos.y + oy);
                declLabel.offset(ox, oy);
                needlePath.offset(ox, oy);
                arcPath.offset(ox, oy);
                pathBounds.offset(ox, oy);
                bounds.offset(ox, oy);
                return;
            }
            this.lastPos = pos;
            dragOffset = null;
        }
    }

    /**
     * Widget which displays a ruler of approximate screen distances
     */
    private class MapScaleWidget extends Widget {

        private float barWidth, tickWidth;
        private RectF barBounds;
        private TextRect label;
        private PointF dragOffset;
        private final RectF bounds = new RectF();
        private final PointF dragBase = new PointF();
        private final PointF layoutOrigin = new PointF();

        /**
         * Centres a bar of barWidth on x with its bottom at y and places the distance label above
         * it.
         */
        private void layoutBar(float x, float y, float barWidth,
                               float tickWidth, float barHeight) {
            this.barWidth = barWidth;
            this.tickWidth = tickWidth;

            o();
            // The unit preference must be set here; its abbreviation follows F, so F of 500 with
            // "m" prints "500 m".
            String unit = extractUnitAbbrev(GrgBuilderPrefs.getPref("unit_of_measure").toString());
            String desc = String.format(LocaleUtil.getCurrent(), "%.0f %s", F, unit);

            barBounds = new RectF(0, 0, barWidth, barHeight);

            // Measurement text
            i.setTextSize(k * 0.75f);
            label = new TextRect(i, l * 0.75f,
                    new String[]{desc});
            if (dragOffset == null) {
                // The undragged origin is stored divided by f and frozen once dragged, so the drag
                // offset stays relative to it.
                layoutOrigin.set((x - barBounds.width() / 2) / f,
                        (y - barBounds.height()) / f);
            }
            barBounds.offsetTo(a(layoutOrigin.x), a(layoutOrigin.y));
            // Label centred over the bar with its anchor 2 times o above the bar top, flag 20.
            label.a(new PointF(
                            barBounds.left + barBounds.width() / 2,
                            barBounds.top - o * 2.0f),
                    20);
            bounds.set(Math.min(barBounds.left, label.left),
                    Math.min(barBounds.top, label.top),
                    Math.max(barBounds.right, label.right),
                    Math.max(barBounds.bottom, label.bottom));
            dragBase.set(bounds.left, bounds.top);

            // Apply drag offset
            if (dragOffset != null) {
                float ox = a(dragOffset.x),
                        oy = a(dragOffset.y);
                barBounds.offset(ox, oy);
                label.offset(ox, oy);
                bounds.offset(ox, oy);
            }
        }

        @Override
        public void draw() {
            if (!visible) return;
            o();
            // Draw the bar
            com.galdetix.android.imagecapture.a.a(h_2, i, o, barBounds,
                    outlineColor);
            // Segments alternate textColor and red, the last one cut short: a 250 px bar with 100
            // px ticks gives three segments of 100, 100 and 50.
            int tickCount = (int) Math.ceil(
                    barWidth / tickWidth);
            for (int tick = 0; tick < tickCount; ++tick) {
                float x1 = barBounds.left + tickWidth * tick;
                i.setColor(
                        (tick % 2) == 0
                                ? textColor
                                : Color.RED);
                float w = Math.min(
                        barBounds.width() - tick * tickWidth,
                        tickWidth);
                h_2.drawRect(x1, barBounds.top, x1 + w,
                        barBounds.bottom, i);
            }
            // Draw measurement text
            i.setColor(textColor);
            i.setStyle(Paint.Style.FILL);
            i.setTextAlign(
                    Paint.Align.CENTER);
            // The paint holds textColor for the helper call with the label and outlineColor for
            // the label text.
            com.galdetix.android.imagecapture.a.a(h_2, i, o,
                    label, outlineColor);
            i.setColor(outlineColor);
            i.setTextSize(k * 0.75f);
            label.a(h_2);
        }

        @Override
        public RectF getBounds() {
            return bounds;
        }

        @Override
        public boolean isMovable() {
            return true;
        }

        @Override
        public void setDragPosition(float x, float y) {
            if (dragOffset == null)
                dragOffset = new PointF();
            dragOffset.set((x - dragBase.x) / f,
                    (y - dragBase.y) / f);
        }
    }

    /**
     * Widget which displays the size of one grid cell
     */
    private class GridScaleWidget extends Widget {

        private TextRect label;
        private PointF dragOffset;
        private final Path gridPath = new Path();
        private final RectF bounds = new RectF();
        private final RectF pathBounds = new RectF();
        private final PointF dragBase = new PointF();
        private final PointF layoutOrigin = new PointF();

        /**
         * Two arrows from the centre to both ends of a cell-wide box, labelled with M.f() and the
         * abbreviation of the unit named by grg_grid_units.
         */
        private void layoutGridScale(float x, float y, float gridWidth, float gridHeight) {
            o();
            Span unit = Span.findFromPluralName(
                    u.a("grg_grid_units", Span.METER.getPlural()));
            // An unrecognised plural name falls back to meters.
            if (unit == null)
                unit = Span.METER;
            final String desc = String.format(LocaleUtil.getCurrent(),
                    "%.0f %s", M.f(), unit.getAbbrev());

            label = new TextRect(i, l, new String[]{desc});

            // Arrows pointing to both ends of the cell
            float bend = a(6f);
            RectF b = new RectF(0, 0, gridWidth, gridHeight);
            gridPath.reset();
            com.galdetix.android.imagecapture.a.a(gridPath, new PointF(b.centerX(),
                    b.centerY()), new PointF(b.right,
                    b.centerY()), bend, 140f);
            com.galdetix.android.imagecapture.a.a(gridPath, new PointF(b.centerX(),
                    b.centerY()), new PointF(b.left,
                    b.centerY()), bend, 140f);
            gridPath.computeBounds(pathBounds, true);
            if (dragOffset == null) {
                // Centred on x with the arrows' bottom at y; frozen once dragged, as for the map
                // scale.
                layoutOrigin.set((x - pathBounds.width() / 2f) / f,
                        (y - pathBounds.height()) / f);
            }
            pathBounds.offsetTo(a(layoutOrigin.x), a(layoutOrigin.y));
            gridPath.offset(pathBounds.left, pathBounds.top);

            label.a(new PointF(
                            pathBounds.left + pathBounds.width() / 2,
                            pathBounds.top - a(4f)),
                    20);
            bounds.set(Math.min(pathBounds.left, label.left),
                    Math.min(pathBounds.top, label.top),
                    Math.max(pathBounds.right, label.right),
                    Math.max(pathBounds.bottom, label.bottom));
            dragBase.set(bounds.left, bounds.top);

            // Apply drag offset
            if (dragOffset != null) {
                float ox = a(dragOffset.x),
                        oy = a(dragOffset.y);
                label.offset(ox, oy);
                gridPath.offset(ox, oy);
                pathBounds.offset(ox, oy);
                bounds.offset(ox, oy);
            }
        }

        @Override
        public void draw() {
            if (!visible) return;
            o();

            i.setStyle(Paint.Style.STROKE);
            // Same opaque grid color as the grid labels.
            i.setColor((a(M.c()) & 0x00FFFFFF) - 0x01000000);
            com.galdetix.android.imagecapture.a.a(h_2,
                    gridPath, o, i, outlineColor);
            i.setStyle(Paint.Style.FILL);
            label.a(h_2, o, outlineColor);
        }

        @Override
        public RectF getBounds() {
            return bounds;
        }

        @Override
        public boolean isMovable() {
            return true;
        }

        @Override
        public void setDragPosition(float x, float y) {
            if (dragOffset == null)
                dragOffset = new PointF();
            dragOffset.set((x - dragBase.x) / f,
                    (y - dragBase.y) / f);
        }
    }

    /**
     * Plus sign centred in the area last passed to setDragPosition and sized by
     * grg_builder_cross_size; it cannot be moved.
     */
    private class CrossWidget extends Widget {
        private float areaWidth, areaHeight;
        private final RectF crossRect = new RectF();

        @Override
        public void draw() {
            if (!visible) return;
            o();

            float size = a((float) (int) GrgBuilderPrefs.getPref(
                    "grg_builder_cross_size"));
            int color = a(
                    (int) GrgBuilderPrefs.getPref(
                            "grg_builder_cross_color"));

            // Centered in the drawing area
            float halfSize = size / 2.0f;
            float centerX = areaWidth / 2.0f;
            float centerY = areaHeight / 2.0f;
            // With a size of 40 in a 1000 by 800 area, the cross spans 480 to 520 across and 380
            // to 420 down.
            crossRect.set(centerX - halfSize, centerY - halfSize,
                    centerX + halfSize, halfSize + centerY);

            i.setColor(color);
            i.setStyle(Paint.Style.STROKE);
            i.setStrokeWidth(q * 8.0f);
            // horizontal
            j.moveTo(crossRect.left, centerY);
            j.rLineTo(size, 0.0f);
            // vertical
            j.moveTo(centerX, crossRect.top);
            j.rLineTo(0.0f, size);
            h_2.drawPath(j, i);
        }

        @Override
        public RectF getBounds() {
            return crossRect;
        }

        @Override
        public boolean isMovable() {
            return false;
        }

        @Override
        public void setDragPosition(float x, float y) {
            // Takes the size of the area to centre in rather than a position; drawOverlays passes
            // the drawing width and height.
            this.areaWidth = x;
            this.areaHeight = y;
        }
    }

    /**
     * Base for every overlay: subclasses supply bounds, drawing and drag handling, and
     * drawOverlays resets visible on each render.
     */
    private abstract class Widget extends PointF {
        boolean visible = false;

        RectF getBounds() {
            // Zero-size rect at this point; every subclass here overrides it.
            return new RectF(x, y, x, y);
        }

        boolean isVisible() {
            return visible;
        }

        void setVisible(boolean visible) {
            this.visible = visible;
        }

        abstract void draw();

        abstract boolean isMovable();

        abstract void setDragPosition(float x, float y);
    }

    /**
     * Queue text drawn during the base capture so it is drawn with the overlays.
     */
    @Override
    public void a(String text, PointF point, int alignment, int color, boolean bold) {
        // Defers every text the base render draws through this method; drawOverlays replays them
        // with super.a at its start.
        queuedTexts.add(new GRGCapturePP.QueuedText(text, point, alignment, color, bold));
    }

    private static class QueuedText {
        private final String text;
        private final int alignment;
        private final int color;
        private final boolean bold;
        private final PointF point;

        QueuedText(String text, PointF point, int alignment, int color, boolean bold) {
            this.text = text;
            this.alignment = alignment;
            this.color = color;
            this.bold = bold;
            // The point is copied so later changes to the caller's PointF do not move the queued
            // text; a PointA copy keeps its a value.
            if (point instanceof PointA) {
                this.point = new PointA(point, ((PointA) point).a);
                return;
            }
            this.point = new PointF(point.x, point.y);
        }
    }

    @Override
    public boolean onSelect(PointF point) {
        // Reports handled during rendering without changing the selection.
        if (rendering)
            return true;

        Widget widget = findWidgetAt(point, true);
        // Selecting the selected widget again deselects it; a point on no movable widget clears
        // the selection, since findWidgetAt returns null.
        selectedWidget = selectedWidget == widget ? null : widget;
        updateCaptureBounds();
        return selectedWidget != null;
    }

    /**
     * Set the capture bounds to that of the selected widget
     */
    private void updateCaptureBounds() {
        if (listener == null)
            return;

        RectF selectionBounds = selectedWidget != null
                ? selectedWidget.getBounds()
                : null;
        // Widget bounds lie below a top banner on the expanded image, so a copy is shifted down by
        // topOffset; the widget's own rect stays unchanged.
        if (selectionBounds != null && topOffset > 0) {
            selectionBounds = new RectF(selectionBounds);
            selectionBounds.offset(0.0f, topOffset);
        }
        // null tells the listener that nothing is selected.
        listener.updateImageBounds(selectionBounds);
    }

    private Widget findWidgetAt(PointF point, boolean draggable) {
        for (Widget widget : widgets) {
            // With draggable true only movable widgets are hit.
            if (widget != null && widget.isVisible() && (!draggable || widget.isMovable())) {
                RectF rect = widget.getBounds();
                if (rect != null && rect.contains(point.x, point.y)) { //check if x,y fall within widget bounds
                    return widget;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onDrag(PointF point) {
        if (selectedWidget != null) {
            // No movement until onPress has recorded a start inside the selected widget.
            if (dragStart == null)
                return false;
            dragWidget(point.x, point.y);
            return true;
        }
        return false;
    }

    @Override
    public boolean onRelease(PointF point) {
        // The final point is applied before the drag state is cleared; the result is false either
        // way.
        if (point != null && selectedWidget != null && dragStart != null) {
            dragWidget(point.x, point.y);
        }
        dragStart = null;
        widgetOrigin = null;
        return false;
    }

    @Override
    public boolean onPress(PointF p) {
        if (selectedWidget != null) {
            RectF rect = selectedWidget.getBounds();
            // A press outside the selected widget starts no drag but still counts as handled.
            if (rect.contains(p.x, p.y)) {
                widgetOrigin = new PointF(rect.left, rect.top);
                dragStart = new PointF(p.x, p.y);
            }
            return true;
        }
        return false;
    }

    public void addMarker(am m) {
        // The whole list is re-sorted after each addition.
        markers.add(m);

        sortMarkers(markers);
    }

    public void removeMarker(am m) {
        if (this.markers != null)
            this.markers.remove(m);
    }

    /**
     * Compute the listable items for this scene
     *
     * @return List of markers
     */
    public List<am> computeVisibleMarkers() {
        List<am> ret = new ArrayList<>();

        // Sorts P in place before filtering, so P's own order changes as a side effect.
        sortMarkers(this.P);
        for (am m : this.P) {
            if (isListable(m)) {
                ret.add(m);
            }
        }
        return ret;
    }


    public void setListener(GRGCaptureDialog listener) {
        this.listener = listener;
    }

    void clearSelection() {
        selectedWidget = null;
    }

    boolean hasActiveWidgets() {
        // Only these three widgets count; drags of the point list or scale bars are not reported.
        return infoBoxWidget.origin != null
                || compassRoseWidget.dragOffset != null
                || magVarWidget.dragOffset != null;
    }

    /**
     * Set whether listable markers are drawn by the base capture. When false,
     * the markers are written to the export instead.
     *
     * @param include True to draw the markers
     */
    void setIncludeUnfiltered(boolean include) {
        this.includeUnfiltered = include;
    }

    /**
     * Sets the information to be displayed with the image contents that are being
     * post processed.
     *
     * @param title          the title which would be placed on the image
     * @param locationString the location description displayed.
     * @param dateString     the date string
     * @param classification the classification, also stored for reuse
     */
    public void setMetadata(String title, String locationString, String dateString, String classification) {
        super.a(title, locationString, dateString);
        this.classification = classification;
        // Saved under the key the constructor reads, so the next capture starts with this
        // classification.
        com.galdetix.android.imagecapture.d.b("img_cap_classification", classification);
    }

    public void setListedMarkers(List<am> list) {
        // null is ignored and the current list kept; otherwise the given list is kept without
        // copying and sorted in place.
        if (list != null) {
            this.listedMarkers = list;
            sortMarkers(listedMarkers);
        }
    }

    public boolean hasVisibleMarkers() {
        // Checks P rather than listedMarkers.
        for (am m : this.P) {
            if (isListable(m)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Export data info files
     *
     * @param outFile File to put kml contents
     * @param workDir Working directory to store icons or other files.
     */
    public void exportMarshal(File outFile, File workDir) {
        final GrgKmlExportMarshal kmlExportMarshal =
                new GrgKmlExportMarshal(
                        t.getContext(),
                        workDir);

        try {
            // The overlay uses getCornerPoints, so a banner widens the overlay along with the
            // image.
            kmlExportMarshal.exportQuadOverlay(getCornerPoints(), outFile);
            // Markers go to the KML only when they were left out of the image.
            if (!includeUnfiltered)
                kmlExportMarshal.marshalAll(this.P);
            kmlExportMarshal.finalizeMarshal();
        } catch (Exception e) {
            // Failures are logged and nothing is thrown, so the KML may be incomplete.
            Log.e(TAG, "Failed to marshal", e);
        }
    }

    @Override
    public boolean a(Canvas newImage) {
        rendering = true;
        int save = newImage.save();
        // Shifts everything drawn afterward down by the top banner height; restoreToCount undoes
        // it after the overlays.
        newImage.translate(0.0f, topOffset);
        this.M.setVisible(
                (Boolean) GrgBuilderPrefs.getPref(
                        "grg_builder_show_grid"));
        // The base render sees markers as P, so markers removed or added through this class are
        // reflected; P is reset from a(p()) right after.
        if (this.markers != null)
            this.P = this.markers;
        boolean ret = super.a(newImage);
        this.P = a(p());
        // Overlays are drawn while the shift is still in place, in the same coordinates as the
        // capture.
        drawOverlays();
        newImage.restoreToCount(save);
        rendering = false;
        return ret;
    }

    @Override
    protected void a(am m) {
        // Only draw listable markers, and only when enabled
        if (!includeUnfiltered || !isListable(m))
            return;
        super.a(m);
    }

    public void exportImage(String name, File file) {
        super.a(getCornerPoints(), name, file);
    }

    public List<am> getMarkers() {
        // The live list that a(Canvas) draws, so changes by callers alter the next render.
        return markers;
    }


    public GeoPoint[] getCornerPoints() {
        // Copy of the first four corners, so replacing entries leaves w.a unchanged.
        GeoPoint[] cornerPoints = Arrays.copyOf(w.a, 4);
        // With a banner, the corners on its side are pushed out to the banner's outer edge.
        if (bottomOffset > 0) {
            Matrix inverse = new Matrix();
            this.x.i.invert(inverse);
            boolean bannerOnTop = (topOffset > 0);

            // Map the outer edge of the banner back to map coordinates
            float[] edgePts = new float[4];
            // Two image points at x 0 and x a(), on the banner's outer edge: minus bottomOffset
            // above a top banner, or bottomOffset below x.h for a bottom one.
            edgePts[2] = a();
            edgePts[1] = edgePts[3] = bannerOnTop ? -bottomOffset : this.x.h + bottomOffset;
            inverse.mapPoints(edgePts);

            GeoPoint[] edge = new GeoPoint[2];
            for (int idx = 0; idx < 4; idx += 2) {
                double dx = (double) edgePts[idx] / this.x.e * I;
                double dy = (double) edgePts[idx + 1] / this.x.f * J;
                GeoPoint p = edge[idx / 2] = GeoPoint.createMutable();
                this.A.x = this.x.b + dx;
                this.A.y = this.x.c + dy;
                this.z.a(this.A, p);
            }

            if (bannerOnTop) {
                // A top banner replaces corners 0 and 1 with the left and right edge points; a
                // bottom banner replaces corner 3 with the left and corner 2 with the right.
                cornerPoints[0] = edge[0];
                cornerPoints[1] = edge[1];
                return cornerPoints;
            }
            cornerPoints[2] = edge[1];
            cornerPoints[3] = edge[0];
        }

        return cornerPoints;
    }

    public List<am> getListedMarkers() {
        return listedMarkers;
    }

    /**
     * Every marker that the point list can show, including those added after the capture
     */
    public List<am> getLocations() {
        // Built fresh from P on each call, so markers added later are included.
        return computeVisibleMarkers();
    }

    /**
     * The markers drawn on the image
     */
    public List<am> getDrawnMarkers() {
        return markers;
    }

    public void addPointListMarker(am m) {
        listedMarkers.add(m);
        // Sorted after adding so the point list keeps group and name order.
        sortMarkers(listedMarkers);
    }

    public void removePointListMarker(am m) {
        listedMarkers.remove(m);
    }

    /**
     * Drop the selection, the drags in progress and the texts queued by the last render
     */
    public void clearCapture() {
        clearSelection();
        widgetOrigin = null;
        dragStart = null;
        // Dropping the queue keeps a later render from replaying texts from this one.
        queuedTexts.clear();
    }

    /**
     * Make an independent copy of the capture, expanded for the info banner.
     *
     * @return the copy, or null when the file cannot be copied
     */
    j copyCapture(j capture, ProgressDialog pd) {
        File src = capture.a();
        try {
            // Temporary copy beside the source; expandImage deletes that copy when it builds an
            // expanded file, so the original capture file is left in place either way.
            File copy = File.createTempFile(".copy", "_tiles.tiff", src.getParentFile());
            FileSystemUtils.copyFile(src, copy);
            return expandImage(new j(copy, capture.b(), capture.c()), pd);
        } catch (Exception e) {
            Log.e(TAG, "Failed to copy capture " + src, e);
            // Returns null on any failure, including one thrown by expandImage.
            return null;
        }
    }

    public rt getCaptureParams() {
        return w;
    }

    public rn getCaptureTarget() {
        return v;
    }

    public String getTitle() {
        // An empty C falls back to the default title resource.
        if (!FileSystemUtils.isEmpty(C)) {
            return C;
        }
        return context.getString(R.String.default_title);
    }

    @Override
    public Bitmap a(Bitmap original) {
        // Sets topOffset, bottomOffset and hasBanner, which a(Canvas) and the export code then
        // use.
        prepareInfoBanner(new Canvas(original));
        if (hasBanner) {
            // Expand the image and draw
            Bitmap expanded = Bitmap.createBitmap(original.getWidth(),
                    original.getHeight() + bottomOffset, original.getConfig());
            new Canvas(expanded).drawBitmap(original, 0.0f, topOffset, new Paint());
            return expanded;
        }
        // Without a banner the base class handles the bitmap.
        return super.a(original);
    }

    /**
     * Copies a tiled TIFF into one bottomOffset rows taller, shifted down by topOffset, leaving
     * the banner strip unwritten; returns the input unchanged when there is no banner or GDAL
     * cannot find the driver, open the source or create the output.
     */
    j expandImage(j capture, final ProgressDialog pd) {
        // Prepare the info banner for export
        prepareInfoBanner(capture);
        if (hasBanner) {
            Driver driver = gdal.GetDriverByName("GTiff");
            if (driver != null) {
                File img = capture.a();

                Dataset srcDataSet = gdal.Open(img.getAbsolutePath(),
                        gdalconst.GA_ReadOnly);
                if (srcDataSet != null) {
                    int width = capture.getWidth();
                    int height = capture.getHeight();
                    int tileWidth = capture.b();
                    int tileHeight = capture.c();
                    int numBands = capture.d();

                    // Create the new image
                    File expandedImg = new File(
                            img.getAbsolutePath() + ".expanded");
                    // Tiled, deflate-compressed output with the source's band count.
                    Dataset outDataSet = driver.Create(
                            expandedImg.getAbsolutePath(),
                            width, bottomOffset + height, numBands,
                            new String[]{
                                    "TILED=YES",
                                    "COMPRESS=DEFLATE",
                                    "ZLEVEL=9"
                            });

                    if (outDataSet != null) {
                        // Prepare progress dialog
                        t.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pd != null && pd.isShowing())
                                    pd.setMessage("Processing imagery...");
                            }
                        });
                        pd.setMax(capture.e());

                        // Transfer the image tile by tile
                        ByteBuffer buf = Unsafe.a(
                                tileWidth * tileHeight * numBands);
                        int progress = 0;
                        for (int y = 0; y < height; y += tileHeight) {
                            for (int x = 0; x < width; x += tileWidth) {
                                // Handle partial tiles
                                int wBlock = Math.min(tileWidth,
                                        width - x);
                                int hBlock = Math.min(tileHeight,
                                        height - y);
                                buf.clear();

                                // Pixel-interleaved bytes with band step 1, pixel step numBands
                                // and line step numBands times wBlock, the same layout used for
                                // the write.
                                int result = srcDataSet.ReadRaster_Direct(
                                        x, y, wBlock, hBlock,
                                        wBlock, hBlock,
                                        gdalconstConstants.GDT_Byte,
                                        buf,
                                        null,
                                        numBands,
                                        numBands * wBlock, 1);
                                // A failed read skips its tile, leaving that area of the output
                                // unwritten and its progress step uncounted.
                                if (result == gdalconst.CE_Failure)
                                    continue;

                                // Write
                                outDataSet.WriteRaster_Direct(
                                        x, y + topOffset,
                                        wBlock, hBlock,
                                        wBlock, hBlock,
                                        gdalconstConstants.GDT_Byte,
                                        buf,
                                        null,
                                        numBands,
                                        numBands * wBlock, 1);

                                // Update progress
                                final int val = progress + 1;
                                // val is copied into a final so the posted runnable sees this
                                // tile's count.
                                t.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Don't allow progress to increment after
                                        // the progress dialog has been closed
                                        if (pd.isShowing())
                                            pd.setProgress(val);
                                    }
                                });
                                progress = val;
                            }
                        }

                        // Cleanup
                        Unsafe.a(buf);
                        // Both datasets are released before the source file is deleted.
                        srcDataSet.delete();
                        outDataSet.delete();
                        FileSystemUtils.delete(img);
                        return new j(
                                expandedImg, capture.b(),
                                capture.c());
                    }
                    // Output creation failed, so only the source dataset is released and the
                    // capture is returned as it was.
                    srcDataSet.delete();
                }
                return capture;
            }
        }
        return capture;
    }

    /**
     * For a String, enclose each line with RGB color values.
     * Empty lines are left without color tags.
     */
    public String colorizeText(String str, String prefID) {
        // Null or empty input gives "".
        if (FileSystemUtils.isEmpty(str)) {
            return "";
        }
        int colorInt = Color.WHITE;
        Object pref = GrgBuilderPrefs.getPref(prefID);
        // Non-integer preference values keep white.
        if (pref instanceof Integer) {
            colorInt = ((Integer) pref);
        }
        colorInt = a(colorInt);

        // split drops trailing empty strings, so "A\n" loses its final newline.
        String[] strArray = str.split("\n");
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < strArray.length; i++) {
            if (!FileSystemUtils.isEmpty(strArray[i])) {
                // "A\n\nB" with red gives "<#FF0000>A</>\n\n<#FF0000>B</>"; the mask drops the
                // alpha byte.
                sb.append(String.format("<#%06X>%s</>",
                        colorInt & 0xFFFFFF, strArray[i]));
            }
            if (i < strArray.length - 1) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    String getClassification() {
        return this.classification;
    }
}
