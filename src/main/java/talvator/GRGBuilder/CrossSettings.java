package talvator.GRGBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Center cross settings. A missing color reads as null and a missing size as NaN (unset).
 */
public final class CrossSettings extends SettingsSection
{
	public CrossSettings() { }

	public Integer color;				// Cross color
	public double size = Double.NaN;	// Cross size

	@Override
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = super.toJson();
		json.putOpt("Color", formatColor(this.color));
		if (!Double.isNaN(this.size))
			json.put("Size", this.size);
		return json;
	}

	public CrossSettings(JSONObject json) throws JSONException
	{
		super(json);
		this.color = parseColor(json.optString("Color"));
		this.size = json.optDouble("Size");
	}
}
