/*
 * Opens a link, number or location in a named external app when that package is installed, and
 * otherwise sends the user to a Play Store URL. onExternalAppRedirect first asks the
 * PackageManager whether the package is installed, then builds an intent chosen by package name.
 * Any exception while starting that intent ends in a toast that uses a string resource. The
 * activity field is used only for Messenger; every other launch goes through the context.
 */
package my.com.elbelio.PublicClassCall;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import my.com.elbelio.R;

public class ExternalAppRedirect {

    private Activity activity;
    private Context context;

    public ExternalAppRedirect(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * data holds the target: a URL for most packages, a YouTube watch URL with a v parameter, or
     * for WhatsApp either a phone number starting with '+' or a URL. A package that is installed
     * but not listed in the switch launches nothing.
     */
    public void onExternalAppRedirect(String data, String packageName, String playStoreUrl){
        if (onCheckAppInstalled(packageName)){
            try {
                switch (packageName){
                    case "com.waze":
                    case "com.facebook.katana":
                    case "com.tumblr":
                    case "com.twitter.android":
                    case "com.instagram.android":
                    case "com.lazada.android":
                    case "com.shopee.my":
                    case "com.thecarousell.Carousell":
                        // These apps get a plain ACTION_VIEW with no setPackage, so Android picks
                        // the handler for the URI. The named app may or may not be the one that
                        // opens it.
                        Intent intentGeneral = new Intent(Intent.ACTION_VIEW);
                        intentGeneral.setData(Uri.parse(data));
                        context.startActivity(intentGeneral);
                        break;
                    case "com.google.android.youtube":
                        // open the video id from the "v" query parameter in the YouTube app
                        Uri youtubeUri = Uri.parse("vnd.youtube:" + Uri.parse(data).getQueryParameter("v"));
                        Intent intentYoutube = new Intent(Intent.ACTION_VIEW, youtubeUri);
                        context.startActivity(intentYoutube);
                        break;
                    case "com.google.android.apps.maps":
                        Intent intentMaps;
                        Uri parsedUri = Uri.parse(data);
                        // This inner catch handles only ActivityNotFoundException and shows its
                        // own location toast, so a missing maps handler never reaches the outer
                        // generic message.
                        try{
                            intentMaps = new Intent(Intent.ACTION_VIEW);
                            intentMaps.setPackage(packageName);
                            intentMaps.setData(parsedUri);
                            context.startActivity(intentMaps);
                        }catch (ActivityNotFoundException ex){
                            ex.printStackTrace();
                            Toast.makeText(context,"Failed to get location",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "com.whatsapp":
                        // A leading '+' marks a phone number. "+60123" becomes smsto:+60123, sent
                        // with ACTION_SENDTO to WhatsApp itself. Any other data is viewed as a URI
                        // by whatever app handles it.
                        if (data.startsWith("+")){
                            Intent intentWhatsapp = new Intent(Intent.ACTION_SENDTO);
                            intentWhatsapp.setData(Uri.parse("smsto:" + data));
                            intentWhatsapp.setPackage(packageName);
                            context.startActivity(intentWhatsapp);
                        }else {
                            Intent intentWhatsappGeneral = new Intent(Intent.ACTION_VIEW);
                            intentWhatsappGeneral.setData(Uri.parse(data));
                            context.startActivity(intentWhatsappGeneral);
                        }
                        break;
                    case "com.facebook.orca":
                        Intent sharingIntent = new Intent(Intent.ACTION_VIEW);
                        sharingIntent.setPackage(packageName);
                        sharingIntent.setType("text/plain");
                        sharingIntent.setData(Uri.parse(data));
                        activity.startActivity(sharingIntent);
                        break;
                }
            }catch (Exception e){
                Log.i("exception", "Error/n"+e.toString());
                Toast.makeText(context, context.getResources().getString(R.string.redirect_app_invalid_text),Toast.LENGTH_SHORT).show();
            }
        }else {
            // resolveActivity checks that some activity can handle the store URI before starting
            // it. A device with no handler gets a toast instead of an exception.
            Uri store = Uri.parse(playStoreUrl);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW, store);
            if(storeIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(storeIntent);
            } else {
                Toast.makeText(context, "Google Play Not found on this Device",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Treats the package as installed exactly when getPackageInfo returns without
     * NameNotFoundException. GET_ACTIVITIES only widens the returned info, and that info is not
     * used.
     */
    private boolean onCheckAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
}
