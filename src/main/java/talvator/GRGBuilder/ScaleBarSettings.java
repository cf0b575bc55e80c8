package talvator.GRGBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scale bar settings: style "Map Range" or "Cell Range". The minimum length is the segment and
 * the maximum length the whole range, in the scale bar's unit; missing lengths read as NaN.
 */
public final class ScaleBarSettings extends SettingsSection
{
	public ScaleBarSettings() { }

	public String style;					// Scale bar style
	public double minLength = Double.NaN;	// Segment length
	public double maxLength = Double.NaN;	// Range length

	@Override
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = super.toJson();
		json.putOpt("Style", this.style);
		if (!Double.isNaN(this.minLength))
			json.put("MinLength", this.minLength);
		if (!Double.isNaN(this.maxLength))
			json.put("MaxLength", this.maxLength);
		return json;
	}

	public ScaleBarSettings(JSONObject json) throws JSONException
	{
		super(json);
		this.style = json.optString("Style", null);
		this.minLength = json.optDouble("MinLength");
		this.maxLength = json.optDouble("MaxLength");
	}
}
