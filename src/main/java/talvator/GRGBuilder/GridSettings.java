/*
 * Holds the grid section of the capture settings and converts it to and from JSON. toJson adds
 * Center as MGRS text, Dimensions as "WxH", Spacing unless NaN, Color, and nested Labels to the
 * parent's object. The JSON constructor reads the same keys back and rejects malformed dimensions.
 */
package talvator.GRGBuilder;

import android.graphics.Point;

import atak.core.Ja;

import com.galdetix.coremap.conversions.CoordinateFormat;
import com.galdetix.coremap.conversions.CoordinateFormatUtilities;
import com.galdetix.coremap.maps.coords.GeoPoint;

import org.json.JSONException;
import org.json.JSONObject;

public final class GridSettings extends SettingsSection
{
	/**
	 * Grid settings
	 */
	public GridSettings() { }

	public GeoPoint center;			// Center point
	public Point dimensions;		// Captured image dimensions in pixels
	/**
	 * NaN means no spacing was supplied; toJson omits it and readers fall back to a stored
	 * preference.
	 */
	public double spacing = Double.NaN;	// Grid square size/spacing
	public Integer color;			// Grid color
	public LabelSettings labels;	// Label settings

	@Override
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = super.toJson();
		// putOpt leaves the key out when the formatted value is null, as it does for Color below.
		json.putOpt("Center", CoordinateFormatUtilities.formatToString(
				this.center, CoordinateFormat.MGRS));
		if (this.dimensions != null)
			json.put("Dimensions", this.dimensions.x + "x" + this.dimensions.y);
		if (!Double.isNaN(this.spacing))
			json.put("Spacing", this.spacing);
		json.putOpt("Color", formatColor(this.color));
		if (this.labels != null)
			json.put("Labels", this.labels.toJson());
		return json;
	}

	public GridSettings(JSONObject json) throws JSONException
	{
		super(json);
		this.center = parsePoint(json.optString("Center"));
		// Dimensions must split on "x" into exactly two parts, both of which must come out of Ja.d
		// above zero. For example, "1920" or "1x2x3" throws JSONException.
		String dims = json.optString("Dimensions", null);
		if (dims != null)
		{
			String[] splitDims = dims.split("x");
			if (splitDims.length != 2)
				throw new JSONException("Invalid dimensions syntax: " + dims);
			int width = Ja.d(splitDims[0], 0);
			int height = Ja.d(splitDims[1], 0);
			if (width <= 0 || height <= 0)
				throw new JSONException("Invalid dimensions: " + dims);
			this.dimensions = new Point(width, height);
		}
		// optDouble returns NaN for a missing or non-numeric key, matching the unset default.
		this.spacing = json.optDouble("Spacing");
		this.color = parseColor(json.optString("Color"));
		if (json.has("Labels"))
			this.labels = new LabelSettings(json.getJSONObject("Labels"));
	}
}
