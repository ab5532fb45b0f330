/*
 * Routes menu taps to screens or external apps. onClassIntent maps a short menu code to a launch
 * of IntentFragActivity whose data_type extra names the screen, adding the title or a mode number
 * where that screen takes one. Unknown codes are treated as URLs and opened in ContentLoadWebView.
 * onClassUrlIntent inspects a raw link instead. It hands recognised app schemes and hosts to a
 * shared ExternalAppRedirect, uses system dial and send-to intents for phone and mail links, and
 * otherwise falls back to the same in-app web view. Both methods start activities through the
 * stored context.
 */
package my.com.elbelio.FragmentActivity.FragmentDistribution;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import my.com.elbelio.PublicClassCall.ContactDialog;
import my.com.elbelio.PublicClassCall.ExternalAppRedirect;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.ContentLoadWebView;
import my.com.elbelio.RedirectActivities.IntentFragActivity;

public class MoreMenuIntent {
    private Activity activity;
    private Context context;
    /**
     * Created once in the constructor and reused by every onClassUrlIntent call that targets an
     * external app.
     */
    private ExternalAppRedirect eaRedirect;

    /**
     * Both references are kept. activity feeds ExternalAppRedirect, the contact dialog and some
     * intent constructors, while context starts each activity and resolves strings.
     */
    public MoreMenuIntent(Activity activity, Context context){
        this.activity = activity;
        this.context = context;

        eaRedirect = new ExternalAppRedirect(activity, context);
    }

    /**
     * calledID is compared exactly and case-sensitively, and a null calledID throws
     * NullPointerException at the switch. title is used only by branches that put it in an extra;
     * the timeline, search, record, location, notification, campaign, contact and CRM branches
     * ignore it. No FLAG_ACTIVITY_NEW_TASK is added, so context is expected to be an Activity
     * context.
     */
    public void onClassIntent(String calledID, String title){
        Intent intent;
        switch (calledID) {
            // Some branches build the intent with activity and others with context. Both only
            // supply the package for the explicit component, so the target is IntentFragActivity
            // either way.
            case "tl_1": //Timeline
                intent = new Intent(activity, IntentFragActivity.class);
                intent.putExtra("data_type", "timeline_intent");
                intent.putExtra("timeline_mode", 1);
                context.startActivity(intent);
                break;
            case "sl_1": //Search
                intent = new Intent(context, IntentFragActivity.class);
                intent.putExtra("data_type", "search_pro_intent");
                context.startActivity(intent);
                break;
            // The only branch that starts no activity: it shows a dialog over the current
            // activity.
            case "more_func": //Contact dialog
                new ContactDialog(activity, context).onDialogShow();
                break;
            // Uses the same values as the tab builder: record_list 1 for searches and 2 for
            // inquiries, with the title read from resources rather than from the title argument.
            case "rsl_1": //Recent Search List
                intent = new Intent(activity, IntentFragActivity.class);
                intent.putExtra("data_type", "record_list_intent");
                intent.putExtra("record_list", 1);
                intent.putExtra("record_title", context.getResources().getString(R.string.recent_search_title));
                context.startActivity(intent);
                break;
            case "ril_1": //Recent Inquiry List
                intent = new Intent(activity, IntentFragActivity.class);
                intent.putExtra("data_type", "record_list_intent");
                intent.putExtra("record_list", 2);
                intent.putExtra("record_title", context.getResources().getString(R.string.recent_enquiry_title));
                context.startActivity(intent);
                break;
            case "ll_1": //Location
                intent = new Intent(context, IntentFragActivity.class);
                intent.putExtra("data_type", "location_intent");
                intent.putExtra("intent_mode", 1);
                context.startActivity(intent);
                break;
            case "nl_1": //Notification
                intent = new Intent(context, IntentFragActivity.class);
                intent.putExtra("data_type","notification_intent");
                context.startActivity(intent);
                break;
            case "ln_1": //News
                intent = new Intent(context, IntentFragActivity.class);
                intent.putExtra("data_type","latest_news_intent");
                intent.putExtra("news_title_intent", title);
                context.startActivity(intent);
                break;
            // Uses a different data_type and title key from ln_1, so each code reaches a different
            // news screen.
            case "ln_2": //News
                intent = new Intent(context, IntentFragActivity.class);
                intent.putExtra("data_type","latest_news_intent_2");
                intent.putExtra("news_title_intent_2", title);
                context.startActivity(intent);
                break;
            case "sc_1" : //Lucky Campaign
                intent = new Intent(activity, IntentFragActivity.class);
                intent.putExtra("data_type", "shake_cam_list");
                context.startActivity(intent);
                break;
            case "cu_1": //Contact Us
                intent = new Intent(activity, IntentFragActivity.class);
                intent.putExtra("data_type","contact_us");
                context.startActivity(intent);
                break;
            case "pg_1" : //Photo Gallery
                intent = new Intent(context, IntentFragActivity.class);
                intent.putExtra("data_type", "gallery_page");
                intent.putExtra("gallery_title_intent", title);
                context.startActivity(intent);
                break;
            case "dlogin_1" : //Distributor Login
                intent = new Intent(context, IntentFragActivity.class);
                intent.putExtra("data_type", "crm_page");
                context.startActivity(intent);
                break;

            case "as_1": //All Service
                intent = new Intent(context, IntentFragActivity.class);
                intent.putExtra("data_type","all_services");
                intent.putExtra("services_title_intent", title);
                context.startActivity(intent);
                break;
            case "dl_1" : //Download
                intent = new Intent(context, IntentFragActivity.class);
                intent.putExtra("data_type", "downloads");
                intent.putExtra("download_title_intent", title);
                context.startActivity(intent);
                break;
            case "cl_1" : //Career
                intent = new Intent(context, IntentFragActivity.class);
                intent.putExtra("data_type", "careers");
                intent.putExtra("career_title_intent", title);
                context.startActivity(intent);
                break;
            case "vl_1": //Video
                intent = new Intent(context, IntentFragActivity.class);
                intent.putExtra("data_type", "videos");
                intent.putExtra("video_title_intent", title);
                context.startActivity(intent);
                break;
            default:
                intent = new Intent(context, ContentLoadWebView.class);
                intent.putExtra("intent_url", calledID);
                intent.putExtra("intent_title", title);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * Checks run top to bottom and the first match wins. The first group tests scheme prefixes
     * with startsWith; the later group uses contains, so a host string matched anywhere in the
     * link counts, and an earlier entry beats a later one that would also match. Matching is
     * case-sensitive: a link starting with "TEL:" skips the dial branch and ends in the web view.
     * A null linkUrl throws NullPointerException at the first test.
     */
    public void onClassUrlIntent(String linkUrl){
        Intent intent;
        if(linkUrl.startsWith("fb://")){
            eaRedirect.onExternalAppRedirect(linkUrl, "com.facebook.katana", "market://details?id=com.facebook");
        }
        else if(linkUrl.startsWith("twitter://")){
            eaRedirect.onExternalAppRedirect(linkUrl, "com.twitter.android","market://details?id=com.twitter");
        }
        else if(linkUrl.startsWith("tel:")){
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed. If no app handles the intent, startActivity throws
            // ActivityNotFoundException.
            intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(linkUrl));
            context.startActivity(intent);
        }
        else if(linkUrl.startsWith("mailto://")){
            intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(linkUrl.replace("//","")));
            context.startActivity(intent);
        }else if(linkUrl.startsWith("whatsapp://")){
            eaRedirect.onExternalAppRedirect(linkUrl, "com.whatsapp", "market://details?id=com.whatsapp");
        }
        else if(linkUrl.startsWith("waze://")){
            eaRedirect.onExternalAppRedirect(linkUrl, "com.waze", "market://details?id=com.waze");
        }
        else if(linkUrl.contains("tumblr.com")){
            eaRedirect.onExternalAppRedirect(linkUrl, "com.tumblr", "market://details?id=com.tumblr");
        }
        else if(linkUrl.contains("www.youtube.com")){
            eaRedirect.onExternalAppRedirect(linkUrl, "com.google.android.youtube", "market://details?id=com.google.android.youtube");
        }
        else if(linkUrl.contains("www.instagram.com")){
            eaRedirect.onExternalAppRedirect(linkUrl, "com.instagram.android", "market://details?id=com.instagram.android");
        }
        else if(linkUrl.contains("m.me")){
            eaRedirect.onExternalAppRedirect(linkUrl, "com.facebook.orca", "market://details?id=com.facebook.orca");
        }
        else if(linkUrl.contains("maps.google.com/")){
            eaRedirect.onExternalAppRedirect(linkUrl, "com.google.android.apps.maps", "market://details?id=com.google.android.apps.maps");
        }else if(linkUrl.contains("lazada.com")){
            eaRedirect.onExternalAppRedirect(linkUrl, "com.lazada.android", "market://details?id=com.lazada.android");
        }else if(linkUrl.contains("shopee")){
            eaRedirect.onExternalAppRedirect(linkUrl, "com.shopee.my","market://details?id=com.shopee.my" );
        }else if(linkUrl.contains("carousell")){
            eaRedirect.onExternalAppRedirect(linkUrl, "com.thecarousell.Carousell", "market://details?id=com.thecarousell.Carousell");
        }else{
            // Links matching no rule open in the app's own web view with an empty title.
            intent = new Intent(context, ContentLoadWebView.class);
            intent.putExtra("intent_url", linkUrl);
            intent.putExtra("intent_title", "");
            context.startActivity(intent);
        }
    }
}
