/*
 * Builds a service item from one JSON object, keeping an integer extra tag, the title, the
 * description and the height read through the inherited JSON helpers; the getters return the
 * stored values, and any JSONException propagates out of the constructor.
 */
package my.com.elbelio.Contents;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceContent extends Content{

    private Integer mExtraTag;
    private String mTitle;
    private String  mDescr;
    private Integer mHeight;

    public ServiceContent(JSONObject jsonObject) throws JSONException{
        mExtraTag = getJsonInteger(jsonObject, "extra_tag");
        mTitle = getJsonString(jsonObject, "title");
        mDescr = getJsonString(jsonObject, "descr");
        getJsonString(jsonObject, "category");
        mHeight = getJsonInteger(jsonObject, "height");
    }

    public Integer getExtraTag(){
        return mExtraTag;
    }
    public Integer getHeight(){
        return mHeight;
    }
    public String getTitle(){
        return mTitle;
    }
    public String getDescr(){
        return mDescr;
    }
}
