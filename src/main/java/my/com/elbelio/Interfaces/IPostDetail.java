/*
 * Read-only access to the details of one post: links, lists of images, sub-images, product prices
 * and descriptions, the company, the content, the post type, the share URL, visit count, time and
 * WhatsApp value. Callers depend only on these getters, not on any concrete class.
 */
package my.com.elbelio.Interfaces;

import java.util.List;

import my.com.elbelio.Contents.Content;
import my.com.elbelio.Helper.ImageDialogViewHelper.Objects.Image;
import my.com.elbelio.Posts.Post;

public interface IPostDetail {

     String getPORTAL_LINK();
     String getLOGO_LINK();
     List<String> getTotalImages();
     List<String> getTotalSubImages();
     List<String> getTotalSubImagesUrl();
     List<Double> getTotalProductPrices();
     List<String> getTotalProductDescription();
     /**
      * Each Image carries a title, a URL and a file name taken from that URL.
      */
     List<Image> getAllImageList();
     Post.Company getCompany();
     Content getContent();
     Integer getPostType();
     String getShareUrl();
     Integer getVisit();
     String getTime();
     String getWhatsApp();

}
