package talvator.GRGBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid label settings: the style is "MGRS", "ABC123" or "Both".
 */
public final class LabelSettings
{
	public LabelSettings() { }

	public String style;	// Label style

	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.putOpt("Style", this.style);
		return json;
	}

	public LabelSettings(JSONObject json) throws JSONException
	{
		this.style = json.optString("Style", null);
	}
}
