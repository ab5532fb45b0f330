/*
 * Turns an ordered list of tab codes into a matching list of fragments for a tab host.
 * onSetFragmentToTab walks the codes by index and builds one fragment for each. It often attaches
 * a Bundle holding either the title at the same index of calledTitle or a fixed mode flag. Every
 * branch adds exactly one fragment, so the result has the same size and order as the input. Codes
 * that match no case become web-view tabs that receive their position index.
 */
package my.com.elbelio.FragmentActivity.FragmentDistribution;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import my.com.elbelio.FragmentActivity.FragmentLocate;
import my.com.elbelio.FragmentActivity.FragmentMore;
import my.com.elbelio.FragmentActivity.FragmentMore2;
import my.com.elbelio.FragmentActivity.FragmentMore3;
import my.com.elbelio.FragmentActivity.FragmentMore4;
import my.com.elbelio.FragmentActivity.FragmentWebView;
import my.com.elbelio.FragmentActivity.TimelineFrag;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.CRMManage.CRMDashboard;
import my.com.elbelio.RedirectActivities.CRMManage.NativeNews2;
import my.com.elbelio.RedirectActivities.ContactUsNative;
import my.com.elbelio.RedirectActivities.DownloadGroupNList;
import my.com.elbelio.RedirectActivities.JobVacancyList;
import my.com.elbelio.RedirectActivities.LuckyCampaign.LuckyCampaignList;
import my.com.elbelio.RedirectActivities.NativeGalleryList;
import my.com.elbelio.RedirectActivities.NativeNewsList;
import my.com.elbelio.RedirectActivities.NotificationList;
import my.com.elbelio.RedirectActivities.RecordGetListPage;
import my.com.elbelio.RedirectActivities.SearchProducts;
import my.com.elbelio.RedirectActivities.ServiceGroupNList;
import my.com.elbelio.RedirectActivities.VideoList;

public class FragLocate {
    /**
     * Only read in the recent search and recent inquiry branches to resolve title strings, so it
     * must be non-null whenever those codes appear.
     */
    private Context context;
    /**
     * A full URL matched as if it were a tab code: a tab whose code is exactly this string opens
     * the native gallery instead of reaching the web-view default.
     */
    private static final String TAG_PHOTO_ALBUM_IN_URL = "https://m.newpages.co/index.php?ws=photoalbum";

    public FragLocate(Context context){
        this.context = context;
    }

    /**
     * Builds a new fragment instance per entry, so a code listed twice yields two separate
     * fragments. data and calledTitle are paired by index. Branches that read calledTitle.get(i)
     * need calledTitle to be at least as long as data, or an IndexOutOfBoundsException is thrown.
     * A null entry in data throws NullPointerException, as switching on a null String does. Empty
     * data returns an empty list.
     */
    public List<Fragment> onSetFragmentToTab(List<String> data, List<String> calledTitle){
        Fragment fragment;
        List<Fragment> fragments = new ArrayList<>();

        // Example: data ["tl_1", "as_1", "xyz"] with titles ["", "Services", ""] gives a timeline
        // fragment, a service list whose arguments hold "Services", and a web-view tab given id 2.
        for(int i = 0; i< data.size(); i++){
            switch (data.get(i)){
                case "tl_1" : //Timeline
                    fragment = new TimelineFrag();
                    fragments.add(fragment);
                    break;
                case "ll_1" : //Location
                    fragment = new FragmentLocate();
                    fragments.add(fragment);
                    break;
                // The four ml codes map one-to-one to the four FragmentMore classes and pass no
                // arguments.
                case "ml_1":
                    fragment = new FragmentMore();
                    fragments.add(fragment);
                    break;
                case "ml_2":
                    fragment = new FragmentMore2();
                    fragments.add(fragment);
                    break;
                case "ml_3":
                    fragment = new FragmentMore3();
                    fragments.add(fragment);
                    break;
                case "ml_4":
                    fragment = new FragmentMore4();
                    fragments.add(fragment);
                    break;
                case "sl_1": //Search
                    fragment = new SearchProducts();
                    fragments.add(fragment);
                    break;
                case "as_1": //All Service
                    // The title goes under a key specific to this list, and each titled branch
                    // below uses its own key name for the same purpose.
                    ServiceGroupNList ss = new ServiceGroupNList();
                    Bundle ss_args = new Bundle();
                    ss_args.putString("services_title_intent", calledTitle.get(i));
                    ss.setArguments(ss_args);
                    fragments.add(ss);
                    break;
                case "dl_1" : //Download
                    DownloadGroupNList d = new DownloadGroupNList();
                    Bundle d_args = new Bundle();
                    d_args.putString("download_title_intent", calledTitle.get(i));
                    d.setArguments(d_args);
                    fragments.add(d);
                    break;
                case "cl_1" : //Career
                    JobVacancyList frag = new JobVacancyList();
                    Bundle args = new Bundle();
                    args.putString("career_title_intent", calledTitle.get(i));
                    frag.setArguments(args);
                    fragments.add(frag);
                    break;
                case "vl_1" : //Video
                    VideoList vl = new VideoList();
                    Bundle vl_args = new Bundle();
                    vl_args.putString("video_title_intent", calledTitle.get(i));
                    vl.setArguments(vl_args);
                    fragments.add(vl);
                    break;
                // Ignores calledTitle and only sets a fixed mode string of "1".
                case "sc_1" : //Lucky Campaign
                    LuckyCampaignList lc = new LuckyCampaignList();
                    Bundle lc_args = new Bundle();
                    lc_args.putString("load_shake_mode", "1");
                    lc.setArguments(lc_args);
                    fragments.add(lc);
                    break;
                // Passes an int mode of 0 and a string flag "1"; no title is passed.
                case "cu_1" : //Contact Us
                    ContactUsNative cu = new ContactUsNative();
                    Bundle cu_args = new Bundle();
                    cu_args.putInt("intent_mode", 0);
                    cu_args.putString("contact_intent","1");
                    cu.setArguments(cu_args);
                    fragments.add(cu);
                    break;
                // Both news tabs set intent_frag to 0 but store the title under different keys, so
                // the two are not interchangeable.
                case "ln_1" : //News
                    NativeNewsList nw = new NativeNewsList();
                    Bundle nw_args = new Bundle();
                    nw_args.putInt("intent_frag",0);
                    nw_args.putString("intent_frag_news_tab_title", calledTitle.get(i));
                    nw.setArguments(nw_args);
                    fragments.add(nw);
                    break;
                case "ln_2" : //News 2
                    NativeNews2 news = new NativeNews2();
                    Bundle news_args = new Bundle();
                    news_args.putInt("intent_frag",0);
                    news_args.putString("news_title_intent_2", calledTitle.get(i));
                    news.setArguments(news_args);
                    fragments.add(news);
                    break;
                case "nl_1" : //Notification
                    NotificationList nf = new NotificationList();
                    Bundle nf_args = new Bundle();
                    nf_args.putInt("intent_frag_news",0);
                    nf.setArguments(nf_args);
                    fragments.add(nf);
                    break;
                // Both record-list codes reuse RecordGetListPage. They differ only by record_list
                // (1 for searches, 2 for inquiries) and by a title taken from string resources
                // rather than calledTitle.
                case "rsl_1" : //Recent Search List
                    RecordGetListPage record = new RecordGetListPage();
                    Bundle recordArgs = new Bundle();
                    recordArgs.putInt("record_list", 1);
                    recordArgs.putString("record_title", context.getResources().getString(R.string.recent_search_title));
                    record.setArguments(recordArgs);
                    fragments.add(record);
                    break;
                case "ril_1": //Recent Inquiry List
                    RecordGetListPage record2 = new RecordGetListPage();
                    Bundle recordArgs2 = new Bundle();
                    recordArgs2.putInt("record_list", 2);
                    recordArgs2.putString("record_title", context.getResources().getString(R.string.recent_enquiry_title));
                    record2.setArguments(recordArgs2);
                    fragments.add(record2);
                    break;
                // Falls through to the gallery case, so the photo-album URL and pg_1 build
                // identical gallery fragments with the title at the same index.
                case TAG_PHOTO_ALBUM_IN_URL:
                case "pg_1" : //Photo Gallery
                    NativeGalleryList gl = new NativeGalleryList();

                    Bundle gl_args = new Bundle();
                    gl_args.putInt("intent_frag_gallery",0);
                    gl_args.putString("intent_gallery_title", calledTitle.get(i));
                    gl.setArguments(gl_args);
                    fragments.add(gl);
                    break;
                case "dlogin_1": //Distributors Login
                    CRMDashboard cl = new CRMDashboard();
                    Bundle cl_args = new Bundle();
                    cl_args.putBoolean("intent_source_mode", true);
                    cl.setArguments(cl_args);
                    fragments.add(cl);
                    break;
                // Any unknown code, including any other URL, becomes a web-view tab identified by
                // its position i, not by the code string, so reordering data changes the id each
                // web tab receives.
                default:
                    FragmentWebView webTab = new FragmentWebView();
                    webTab.onFragmentID(i);
                    fragments.add(webTab);
                    break;
            }
        }
        return  fragments;
    }
}
