/*
 * Parses one timeline JSON object once, in the constructor, into final fields, and the getters
 * only read them back. Absent or null keys leave their fields null. An absent "post_data" leaves
 * the title and link null and the image list empty. Subclasses add their own content by overriding
 * the detail getters, which here return empty lists and a null content.
 */
package my.com.elbelio.Posts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import my.com.elbelio.Contents.Content;
import my.com.elbelio.Helper.ImageDialogViewHelper.Objects.Image;
import my.com.elbelio.Helper.JsonParser;

/**
 * One timeline item: the fields every type has (who posted it, when, how many saw it, its links and
 * the display type that decides what a tap does), and the title, link and image URLs of its
 * "post_data". The detail lists of IPostDetail are empty unless a type fills them.
 */
public abstract class Post extends JsonParser implements Serializable {

    /**
     * optBoolean gives false when "cdn" is absent or not a boolean.
     */
    protected boolean mCdn;
    /**
     * getAllImageList returns this same list, not a copy, so changes made by a caller show up in
     * the post.
     */
    protected List<Image> mTotalImagesList = new ArrayList<>();

    private final String mTime, mLogoLink, mPortalLink, mShareUrl, mWhatsApp, mPostTitle, mLink;
    private final Integer mVisit, mPostType;
    private final Company mCompany;

    public Post(JSONObject jsonObject) throws JSONException {
        mCdn = jsonObject.optBoolean("cdn");
        mTime = getJsonString(jsonObject, "time");
        // A number or numeric string is truncated to an int; for example, 12.7 or "12.7" gives 12.
        mVisit = getJsonInteger(jsonObject, "visit");
        mPostType = getJsonInteger(jsonObject, "post_type");
        mLogoLink = getJsonString(jsonObject, "logo_link");
        mPortalLink = getJsonString(jsonObject, "portal_link");
        mShareUrl = getJsonString(jsonObject, "share_url");
        mWhatsApp = getJsonString(jsonObject, "whatsapp");
        // A Company is always built: with no "company" object, its name and logo are both null.
        mCompany = new Company(getJsonObject(jsonObject, "company"));

        JSONObject postData = getJsonObject(jsonObject, "post_data");
        mPostTitle = getJsonString(postData, "title");
        mLink = getJsonString(postData, "url");
        // Without "post_data" or "images", the loop never runs and the list stays empty.
        JSONArray images = postData == null ? null : postData.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            // Each image takes the post's title as its caption, which is what the full-screen
            // viewer shows.
            mTotalImagesList.add(new Image(mPostTitle, images.getString(i)));
        }
    }

    public String getTime() {
        return mTime;
    }

    public Integer getVisit() {
        return mVisit;
    }

    /** The display type: 16 and 17 open getLink(), 21 opens the app link, 14, 15 and 18 to 20 open nothing. */
    public Integer getPostType() {
        return mPostType;
    }

    public String getLOGO_LINK() {
        return mLogoLink;
    }

    public String getPORTAL_LINK() {
        return mPortalLink;
    }

    public String getShareUrl() {
        return mShareUrl;
    }

    public String getWhatsApp() {
        return mWhatsApp;
    }

    public Company getCompany() {
        return mCompany;
    }

    public String getTitle() {
        return mPostTitle;
    }

    public String getLink() {
        return mLink;
    }

    /**
     * Builds a new list of the URLs, in the order they appeared in "images".
     */
    public List<String> getTotalImages() {
        List<String> urls = new ArrayList<>();
        for (Image image : mTotalImagesList) {
            urls.add(image.getImageUrl());
        }
        return urls;
    }

    public List<Image> getAllImageList() {
        return mTotalImagesList;
    }

    /**
     * These defaults return a new empty list on each call, so callers can read them without a null
     * check.
     */
    public List<String> getTotalSubImages() {
        return new ArrayList<>();
    }

    public List<String> getTotalSubImagesUrl() {
        return new ArrayList<>();
    }

    public List<Double> getTotalProductPrices() {
        return new ArrayList<>();
    }

    public List<String> getTotalProductDescription() {
        return new ArrayList<>();
    }

    /**
     * Null unless a subclass overrides it; NewsPost and ProductPost return their parsed content.
     */
    public Content getContent() {
        return null;
    }

    public static class Company extends JsonParser implements Serializable {

        private final String mCompanyName, mLogo;

        /**
         * getJsonString gives null on a null object, so an absent "company" yields null name and
         * logo.
         */
        Company(JSONObject jsonObject) {
            mCompanyName = getJsonString(jsonObject, "name");
            mLogo = getJsonString(jsonObject, "logo");
        }

        public String getCompanyName() {
            return mCompanyName;
        }

        public String getLogo() {
            return mLogo;
        }
    }
}
