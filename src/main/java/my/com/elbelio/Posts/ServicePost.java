/*
 * Builds a service post from the JSON object's "post_data" entry: a title, a ServiceContent parsed
 * from "content", and images given either as one name string or as an array of names. Bare names
 * become full links by replacing the IMAGE placeholder in a template whose host depends on the
 * inherited mCdn flag. The resulting Image objects, titled with the content's title, go into the
 * inherited mTotalImagesList that PostDetail reads. The product lookups from IPostDetail return
 * null.
 */
package my.com.elbelio.Posts;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import my.com.elbelio.Contents.ServiceContent;
import my.com.elbelio.Helper.ImageDialogViewHelper.Objects.Image;
import my.com.elbelio.Interfaces.IPostDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicePost extends Post implements IPostDetail{

    private static final String TAG = "ServicePost";

    private String mTitle;
    /**
     * Full link of the picture, or empty when no usable name arrived.
     */
    private String mImage;
    private ServiceContent mContent;
    /**
     * Bare names from an array-valued images entry, in array order; it stays empty when images is
     * a string.
     */
    private List<String> mImagesList;


    public ServicePost(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        JSONObject obj = getJsonObject(jsonObject, "post_data");
        this.mTitle = getJsonString(obj, "title");

        // These defaults keep the getters from returning null even when images has neither
        // expected type.
        mImage = "";
        mImagesList = new ArrayList<>();
        mTotalImagesList = new ArrayList<>();

        mContent = new ServiceContent(getJsonObject(obj, "content"));

        String image_link;
        if(mCdn)
            image_link = "https://cdn.directory.example/attachments/services/IMAGE";
        else
            image_link = "https://www.directory.example/attachments/services/IMAGE";

        // JSONObject.get throws JSONException when images is absent, so the key is required. The
        // two type checks exclude each other, so at most one branch runs; a JSON null or a number
        // leaves the defaults.
        if(obj.get("images") instanceof String) {
            mImage = obj.getString("images");

            // An empty name adds no Image and leaves mImage empty.
            if(mImage.isEmpty() == false) {
                mImage = image_link.replace("IMAGE", mImage);
                mTotalImagesList.add(new Image(mContent.getTitle(), mImage));
            }
        }

        if(obj.get("images") instanceof JSONArray) {
            JSONArray jsonArray = obj.getJSONArray("images");

            for (int i = 0; i < jsonArray.length(); i++) {
                String image = jsonArray.getString(i);
                mImagesList.add(image);
            }


            // Only the first array entry becomes a full-URL Image, and the post's picture. The rest
            // stay as bare names in mImagesList.
            if (!mImagesList.isEmpty()) {
                mImage = image_link.replace("IMAGE", mImagesList.get(0));
                mTotalImagesList.add(new Image(mContent.getTitle(), mImage));
            }
        }

    }

    public String getImage() {
        return mImage;
    }

    @Override
    public List<String> getTotalImages() {
        // The list always has one element, even when mImage is empty; PostDetail makes one row per
        // element, so a service post gets exactly one row.
        ArrayList<String> list = new ArrayList<>();
        list.add(mImage);
        return list;
    }

    @Override
    public List<Image> getAllImageList() {
        // Returns the field itself rather than a copy, so a caller's changes show up here.
        Log.i(TAG, "mTotalImagesList => " +mTotalImagesList.toString());
        return mTotalImagesList;
    }

    /**
     * This and the next three lookups return null rather than empty lists, so callers must
     * null-check them.
     */
    @Override
    public List<String> getTotalProductDescription() {
        return null;
    }

    @Override
    public List<Double> getTotalProductPrices() {
        return null;
    }

    @Override
    public List<String> getTotalSubImages() {
        return null;
    }

    @Override
    public List<String> getTotalSubImagesUrl() {
        return null;
    }

    @Override
    public ServiceContent getContent() {
        return this.mContent;
    }

    public List<String> getImagesList() {
        return mImagesList;
    }

    public String getTitle(){ return this.mTitle;}
}
