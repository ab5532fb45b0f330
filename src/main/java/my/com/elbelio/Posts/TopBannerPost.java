/*
 * Builds a header banner post from "post_data": a height and one image name, whose full link, made
 * by replacing IMAGE in a fixed template, becomes the only entry in the inherited
 * mTotalImagesList.
 */
package my.com.elbelio.Posts;

import java.util.ArrayList;
import java.util.List;

import my.com.elbelio.Helper.ImageDialogViewHelper.Objects.Image;

import org.json.JSONException;
import org.json.JSONObject;

public class TopBannerPost extends Post {

    private String mImage;
    private Integer mHeight;
    private final String TOP_BANNER_IMAGE_LINK = "https://www.directory.example/attachments/header/IMAGE";

    public TopBannerPost(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        JSONObject obj = getJsonObject(jsonObject, "post_data");
        mHeight = getJsonInteger(obj, "height");

        // mImage keeps the bare name; only the list entry holds the full link, and an empty name
        // still adds an entry that ends at the folder.
        mImage = getJsonString(obj, "images");

        mTotalImagesList = new ArrayList<>();

        String image_link = TOP_BANNER_IMAGE_LINK.replace("IMAGE", mImage);
        mTotalImagesList.add(new Image("", image_link));

    }

    public Integer getHeight() {
        return mHeight;
    }

    public String getImage() {
        return mImage;
    }

    /**
     * Returns the template with IMAGE still in place.
     */
    public String getTOP_BANNER_IMAGE_LINK() {
        return TOP_BANNER_IMAGE_LINK;
    }
}
