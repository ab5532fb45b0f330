/*
 * Parses the shared Post fields, then wraps "post_data.content" in a ProductContent. The detail
 * getters expose its description and price as one-entry lists.
 */
package my.com.elbelio.Posts;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import my.com.elbelio.Contents.ProductContent;
import my.com.elbelio.Interfaces.IPostDetail;

/** A product with its description and price ("post_data.content"). */
public class ProductPost extends Post implements IPostDetail {

    private final ProductContent mContent;
    /**
     * Stays 0 until setPosition is called.
     */
    private int mPosition;

    public ProductPost(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // An absent "post_data" makes getJsonObject return null, which throws here. A missing
        // "content" throws JSONException.
        mContent = new ProductContent(getJsonObject(jsonObject, "post_data").getJSONObject("content"));
    }

    /** The item's index in its page of the timeline. */
    public void setPosition(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    public ProductContent getContent() {
        return mContent;
    }

    @Override
    public List<String> getTotalProductDescription() {
        List<String> list = new ArrayList<>();
        list.add(mContent.getDescr());
        return list;
    }

    @Override
    public List<Double> getTotalProductPrices() {
        // One price only, so only the first detail row can show it.
        List<Double> list = new ArrayList<>();
        list.add(mContent.getPrice());
        return list;
    }
}
