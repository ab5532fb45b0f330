/*
 * Builds a video post by reading the title, video link and video title strings from the JSON's
 * "post_data" object.
 */
package my.com.elbelio.Posts;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPost extends Post  {

    private String mTitle;
    private String mVideoUrl;
    private String mVideoTitle;
    /**
     * Thumbnail template with an ID placeholder; nothing here fills it in, and its getter returns
     * it unchanged.
     */
    private final String VIDEO_IMAGE_LINK = "https://i.ytimg.com/vi/ID/hqdefault.jpg";

    public VideoPost(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        JSONObject obj = getJsonObject(jsonObject, "post_data");
        this.mTitle = getJsonString(obj, "title");
        this.mVideoUrl = getJsonString(obj, "video_url");
        this.mVideoTitle = getJsonString(obj, "video_title");

    }


    public String getVideoUrl() {
        return mVideoUrl;
    }

    public String getVideoTitle(){
        return this.mVideoTitle;
    }

    public String getTitle(){ return this.mTitle;}

    public String getVIDEO_IMAGE_LINK() {
        return VIDEO_IMAGE_LINK;
    }
}
