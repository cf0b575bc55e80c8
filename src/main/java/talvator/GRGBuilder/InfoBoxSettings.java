package talvator.GRGBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Info box settings: style "Box" or "Banner", corner "TL", "TR", "BL", "BR", "Top" or "Bottom",
 * and a text alignment name. A missing line, text or color reads as null (unset).
 */
public final class InfoBoxSettings extends SettingsSection
{
	/**
	 * One line of the info box
	 */
	public static final class Line
	{
		public Line() { }

		public String text;		// Line text
		public Integer color;	// Line color

		public JSONObject toJson() throws JSONException
		{
			JSONObject json = new JSONObject();
			json.putOpt("Text", this.text);
			json.putOpt("Color", formatColor(this.color));
			return json;
		}

		public Line(JSONObject json) throws JSONException
		{
			this.text = json.optString("Text", null);
			this.color = parseColor(json.optString("Color"));
		}
	}

	public InfoBoxSettings() { }

	public String style;			// Box or banner
	public String corner;			// Position
	public String textAlign;		// Text alignment
	public Line title;
	public Line location;
	public Line date;
	public Line classification;

	@Override
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = super.toJson();
		json.putOpt("Style", this.style);
		json.putOpt("Corner", this.corner);
		json.putOpt("TextAlign", this.textAlign);
		if (this.title != null)
			json.put("Title", this.title.toJson());
		if (this.location != null)
			json.put("Location", this.location.toJson());
		if (this.date != null)
			json.put("Date", this.date.toJson());
		if (this.classification != null)
			json.put("Classification", this.classification.toJson());
		return json;
	}

	public InfoBoxSettings(JSONObject json) throws JSONException
	{
		super(json);
		this.style = json.optString("Style", null);
		this.corner = json.optString("Corner", null);
		this.textAlign = json.optString("TextAlign", null);
		this.title = readLine(json, "Title");
		this.location = readLine(json, "Location");
		this.date = readLine(json, "Date");
		this.classification = readLine(json, "Classification");
	}

	private static Line readLine(JSONObject json, String key) throws JSONException
	{
		if (json.has(key))
			return new Line(json.getJSONObject(key));
		return null;
	}
}
