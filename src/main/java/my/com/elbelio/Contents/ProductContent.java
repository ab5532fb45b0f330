/*
 * Builds a product item from one JSON object, storing its description, category name, category id,
 * height and price read through the inherited JSON helpers; a JSONException from any of them stops
 * construction and reaches the caller.
 */
package my.com.elbelio.Contents;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductContent extends Content{

    private String mDescr;
    private String mCategory;
    private Integer mHeight;
    private Integer mCategoryId;
    private Double  mPrice;

    public ProductContent(JSONObject jsonObject) throws JSONException{
        mDescr = getJsonString(jsonObject, "descr");
        mCategory = getJsonString(jsonObject, "category");

        mHeight = getJsonInteger(jsonObject, "height");
        getJsonInteger(jsonObject, "extra_img");

        mCategoryId = getJsonInteger(jsonObject, "category_id");
        // Unlike the other lookups, this call passes no key, so getJsonDouble itself decides which
        // JSON field becomes the price.
        mPrice = getJsonDouble(jsonObject);
    }

    public String getDescr(){
        return mDescr;
    }

    public String getCategory(){
        return mCategory;
    }

    public Integer getCategoryId(){
        return mCategoryId;
    }

    public Integer getHeight(){
        return mHeight;
    }

    public Double getPrice(){
        return mPrice;
    }

}
