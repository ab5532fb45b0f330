package my.com.elbelio.Posts;

import org.json.JSONException;
import org.json.JSONObject;

/** A manual; its display type opens its link. */
public class ManualPost extends Post {

    /**
     * Only the common Post fields; the detail lists stay empty.
     */
    public ManualPost(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }
}
