package talvator.GRGBuilder;

import android.graphics.Color;

import com.galdetix.coremap.locale.LocaleUtil;
import com.galdetix.coremap.maps.coords.GeoPoint;

import mil.nga.mgrs.MGRS;
import mil.nga.mgrs.utm.UTM;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;

/**
 * A section of the capture settings file. Every section carries the "Enabled" flag, which reads
 * as true when absent. Colors are written as "#AARRGGBB" and points as MGRS text; an empty
 * string reads as null (unset).
 */
public abstract class SettingsSection
{
	public boolean enabled = true;	// Section shown

	public SettingsSection() { }

	public SettingsSection(JSONObject json) throws JSONException
	{
		this.enabled = json.optBoolean("Enabled", true);
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("Enabled", this.enabled);
		return json;
	}

	protected static String formatColor(Integer color)
	{
		if (color == null)
			return null;
		return String.format(LocaleUtil.US, "#%08X", color);
	}

	protected static Integer parseColor(String color) throws JSONException
	{
		if (color.isEmpty())
			return null;
		try
		{
			return Color.parseColor(color);
		}
		catch (IllegalArgumentException e)
		{
			throw new JSONException("Invalid color: " + color);
		}
	}

	/**
	 * Reads MGRS text such as "33U XP 04500 12345". The point is the center of the square that
	 * the text names, so writing it again gives the same text.
	 */
	protected static GeoPoint parsePoint(String point) throws JSONException
	{
		if (point.isEmpty())
			return null;
		try
		{
			UTM utm = MGRS.parse(point).toUTM();
			double half = Math.pow(10, 5 - MGRS.accuracy(point)) / 2;
			mil.nga.grid.features.Point p = UTM.point(utm.getZone(),
					utm.getHemisphere(), utm.getEasting() + half,
					utm.getNorthing() + half);
			return new GeoPoint(p.getLatitude(), p.getLongitude());
		}
		catch (ParseException | IllegalArgumentException e)
		{
			throw new JSONException("Invalid point: " + point);
		}
	}
}
