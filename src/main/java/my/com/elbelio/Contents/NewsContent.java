/*
 * Builds a news item from one JSON object, keeping the title, description and height read from the
 * keys title, descr and height through the inherited JSON helpers; any JSONException they raise is
 * thrown on to the caller.
 */
package my.com.elbelio.Contents;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsContent extends Content{

    private String mTitle;
    private String  mDescription;
    private Integer mHeight;

    public NewsContent(JSONObject jsonObject) throws JSONException{
        mTitle = getJsonString(jsonObject, "title");
        mDescription = getJsonString(jsonObject, "descr");
        getJsonInteger(jsonObject, "date");
        getJsonInteger(jsonObject, "category_id");
        mHeight = getJsonInteger(jsonObject, "height");



    }

    public Integer getHeight(){
        return mHeight;
    }
    public String getTitle(){
        return mTitle;
    }
    public String getDescription(){
        return mDescription;
    }




}
