/*
 * Parses the shared Post fields, then wraps "post_data.content" in a NewsContent.
 */
package my.com.elbelio.Posts;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import my.com.elbelio.Contents.NewsContent;
import my.com.elbelio.Interfaces.IPostDetail;

/** A news item with its text ("post_data.content"). */
public class NewsPost extends Post implements IPostDetail {

    private final NewsContent mContent;

    public NewsPost(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // If "post_data" is absent, getJsonObject gives null and this line throws. If "content" is
        // missing, getJSONObject throws JSONException.
        mContent = new NewsContent(getJsonObject(jsonObject, "post_data").getJSONObject("content"));
    }

    @Override
    public NewsContent getContent() {
        return mContent;
    }

    @Override
    public List<String> getTotalProductDescription() {
        // The list holds one entry, so only the first detail row gets text.
        List<String> list = new ArrayList<>();
        list.add(mContent.getDescription());
        return list;
    }
}
