package my.com.elbelio.Helper;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Reads fields of the server's JSON for Contents and Posts: an absent or null key gives null, and
 * a number may come as a JSON number or as a numeric string.
 */
public class JsonParser implements Serializable {

    protected String getJsonString(JSONObject json, String key) {
        // isNull is true for an absent key and for JSON null, so both give null rather than
        // optString's "" or "null".
        return json == null || json.isNull(key) ? null : json.optString(key);
    }

    protected Integer getJsonInteger(JSONObject json, String key) {
        Double value = getJsonDouble(json, key);
        // intValue truncates: 3.9 gives 3.
        return value == null ? null : value.intValue();
    }

    /** The price of a product. */
    protected Double getJsonDouble(JSONObject json) {
        return getJsonDouble(json, "price");
    }

    private Double getJsonDouble(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return null;
        }
        // optDouble accepts a number or a numeric string ("12.5" gives 12.5) and gives NaN for
        // anything else, which becomes null.
        double value = json.optDouble(key);
        return Double.isNaN(value) ? null : value;
    }

    protected JSONObject getJsonObject(JSONObject json, String key) {
        // A missing or non-object value gives null.
        return json == null ? null : json.optJSONObject(key);
    }
}
