/*
 * Adds no fields or behaviour: everything comes from Post's constructor and its default detail
 * lists.
 */
package my.com.elbelio.Posts;

import org.json.JSONException;
import org.json.JSONObject;

import my.com.elbelio.Interfaces.IPostDetail;

/** A career (job vacancy) post. */
public class CareerPost extends Post implements IPostDetail {

    public CareerPost(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }
}
