/*
 * Adds nothing to Post; every field and detail list comes from the base class.
 */
package my.com.elbelio.Posts;

import org.json.JSONException;
import org.json.JSONObject;

import my.com.elbelio.Interfaces.IPostDetail;

/** A photo album post. */
public class PhotoPost extends Post implements IPostDetail {

    public PhotoPost(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }
}
