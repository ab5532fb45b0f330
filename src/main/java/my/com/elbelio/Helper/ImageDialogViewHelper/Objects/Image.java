/*
 * Holds an image's title and URL, and works out a file name from the URL once, when the object is
 * built.
 */
package my.com.elbelio.Helper.ImageDialogViewHelper.Objects;

import java.io.Serializable;

public class Image implements Serializable {

    private String mImageTitle;
    private String mImageUrl;
    private String mImageName;
    public Image(String imageTitle, String imageUrl){
        this.mImageTitle = imageTitle;
        this.mImageUrl = imageUrl;
        // The name is whatever follows the last slash, so "a/b/c.jpg" gives "c.jpg". A null URL
        // throws here.
        String[] arrUrl = mImageUrl.split("/");
        this.mImageName = arrUrl[arrUrl.length - 1];
    }

    public String getImageTitle() {
        return mImageTitle;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getImageName() {
        return mImageName;
    }

}
