package my.com.elbelio.Posts;

import org.json.JSONException;
import org.json.JSONObject;

/** A home banner, shown and not opened. */
public class HomeBannerPost extends Post {

    /**
     * Only the common Post fields; the detail lists stay empty.
     */
    public HomeBannerPost(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }
}
