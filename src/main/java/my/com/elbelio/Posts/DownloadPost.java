package my.com.elbelio.Posts;

import org.json.JSONException;
import org.json.JSONObject;

/** A download; its display type opens the file's link. */
public class DownloadPost extends Post {

    /**
     * Only the common Post fields; the detail lists stay empty.
     */
    public DownloadPost(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }
}
