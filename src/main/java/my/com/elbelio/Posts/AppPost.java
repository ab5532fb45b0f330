package my.com.elbelio.Posts;

import org.json.JSONException;
import org.json.JSONObject;

import my.com.elbelio.Interfaces.IPostDetail;

/** An app post; a tap or its button opens the app's store link. */
public class AppPost extends Post implements IPostDetail {

    /**
     * Only the common Post fields; the detail lists stay empty.
     */
    public AppPost(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }
}
