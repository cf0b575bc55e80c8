package talvator.GRGBuilder;

import com.galdetix.coremap.conversions.CoordinateFormat;
import com.galdetix.coremap.conversions.CoordinateFormatUtilities;
import com.galdetix.coremap.maps.coords.GeoPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings of one capture, as written to and read from a settings JSON file. A missing
 * section, corner list or theme reads as null, and a missing aspect ratio or resolution as NaN.
 * The corners go top-left, top-right, bottom-right, bottom-left.
 */
public final class CaptureSettings
{
	public CaptureSettings() { }

	public String theme;						// "Light" or "Dark"
	public GeoPoint[] corners;					// Capture area corners
	public double aspectRatio = Double.NaN;		// Width over height
	public double resolution = Double.NaN;		// Map resolution
	public GridSettings grid;
	public CrossSettings cross;
	public InfoBoxSettings info;
	public CompassSettings compass;
	public ScaleBarSettings scaleBar;

	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.putOpt("Theme", this.theme);
		if (this.corners != null)
		{
			JSONArray points = new JSONArray();
			for (GeoPoint corner : this.corners)
				points.put(CoordinateFormatUtilities.formatToString(corner,
						CoordinateFormat.MGRS));
			json.put("Corners", points);
		}
		if (!Double.isNaN(this.aspectRatio))
			json.put("AspectRatio", this.aspectRatio);
		if (!Double.isNaN(this.resolution))
			json.put("Resolution", this.resolution);
		if (this.grid != null)
			json.put("Grid", this.grid.toJson());
		if (this.cross != null)
			json.put("Cross", this.cross.toJson());
		if (this.info != null)
			json.put("InfoBox", this.info.toJson());
		if (this.compass != null)
			json.put("Compass", this.compass.toJson());
		if (this.scaleBar != null)
			json.put("ScaleBar", this.scaleBar.toJson());
		return json;
	}

	public CaptureSettings(JSONObject json) throws JSONException
	{
		this.theme = json.optString("Theme", null);
		JSONArray points = json.optJSONArray("Corners");
		if (points != null)
		{
			this.corners = new GeoPoint[points.length()];
			for (int i = 0; i < points.length(); i++)
				this.corners[i] = SettingsSection.parsePoint(points.getString(i));
		}
		this.aspectRatio = json.optDouble("AspectRatio");
		this.resolution = json.optDouble("Resolution");
		if (json.has("Grid"))
			this.grid = new GridSettings(json.getJSONObject("Grid"));
		if (json.has("Cross"))
			this.cross = new CrossSettings(json.getJSONObject("Cross"));
		if (json.has("InfoBox"))
			this.info = new InfoBoxSettings(json.getJSONObject("InfoBox"));
		if (json.has("Compass"))
			this.compass = new CompassSettings(json.getJSONObject("Compass"));
		if (json.has("ScaleBar"))
			this.scaleBar = new ScaleBarSettings(json.getJSONObject("ScaleBar"));
	}
}
