package talvator.GRGBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compass settings: style "True + Mag" or "Full", side "Left" or "Right".
 */
public final class CompassSettings extends SettingsSection
{
	public CompassSettings() { }

	public String style;	// Compass style
	public String side;		// Image side
	public Integer color;	// Compass color

	@Override
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = super.toJson();
		json.putOpt("Style", this.style);
		json.putOpt("Side", this.side);
		json.putOpt("Color", formatColor(this.color));
		return json;
	}

	public CompassSettings(JSONObject json) throws JSONException
	{
		super(json);
		this.style = json.optString("Style", null);
		this.side = json.optString("Side", null);
		this.color = parseColor(json.optString("Color"));
	}
}
