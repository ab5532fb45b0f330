/*
 * Hosts one full-screen fragment, chosen by a string type passed in the launching intent's extras.
 * onCreate first copies the extras that type needs into fields, then sets up the status bar
 * colour, and then, only on a fresh start, builds an argument bundle from those fields and adds
 * the matching fragment to the layout_fragment container under a fixed tag. When the extras or the
 * type are missing or blank, the lucky campaign list is shown instead. The TYPE_ constants are the
 * accepted type values, the INTENT_ constants are extra and argument keys, and the TAG_ constants
 * are fragment tags; onSetIntentResult closes the screen with a failure result code.
 */
package my.com.elbelio.RedirectActivities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import my.com.elbelio.FragmentActivity.FragmentLocate;
import my.com.elbelio.FragmentActivity.TimelineFrag;
import my.com.elbelio.MainActivity;
import my.com.elbelio.PublicClassCall.ActivityRequestCode;
import my.com.elbelio.PublicClassCall.StatusBarCustom;
import my.com.elbelio.PublicClassCall.Utils;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.CRMManage.CRMDashboard;
import my.com.elbelio.RedirectActivities.CRMManage.NativeNews2;
import my.com.elbelio.RedirectActivities.LuckyCampaign.FragShakeList;
import my.com.elbelio.RedirectActivities.LuckyCampaign.LuckyCampaignList;

/**
 * Extends the AndroidX FragmentActivity, so fragments are managed through
 * getSupportFragmentManager. State lives in package-private fields that the first switch in
 * onCreate writes and the second switch reads, so a new type needs a case in both switches.
 */
public class IntentFragActivity extends FragmentActivity {

    /**
     * Values accepted under INTENT_DATA_TYPE, each selecting a fragment in onCreate; the second
     * TYPE_ group further down is matched by the same two switches.
     */
    public static final String TYPE_SEARCH_PRO = "search_pro_intent";
    public static final String TYPE_RECORD_LIST = "record_list_intent";
    public static final String TYPE_NOTIFICATION = "notification_intent";
    public static final String TYPE_USER_CONTACT_US = "contact_us";
    public static final String TYPE_LOCATION = "location_intent";

    /**
     * Extra key whose string value chooses the fragment; a missing, null or whitespace-only value
     * falls through to the lucky campaign list.
     */
    public static final String INTENT_DATA_TYPE = "data_type";
    public static final String INTENT_GALLERY_TITLE = "gallery_title_intent";
    public static final String INTENT_NEWS_TITLE = "news_title_intent";
    /**
     * Read from the incoming extras for the second news type, and also reused as the argument key
     * handed to NativeNews2.
     */
    public static final String INTENT_NEWS_TITLE_2 = "news_title_intent_2";
    public static final String INTENT_TIMELINE_MODE = "timeline_mode";
    /**
     * This and the other service keys hold the same text as the literal keys in the services
     * fragment's arguments, so incoming values are forwarded under unchanged names.
     */
    public static final String INTENT_SERVICES_LIST_ID = "service_id_intent";
    public static final String INTENT_SERVICES_LIST_MODE = "service_list_mode";
    public static final String INTENT_LOCATE_US_TITLE = "locate_us_title_intent";
    public static final String INTENT_SERVICES_TITLE = "services_title_intent";
    public static final String INTENT_CAREER_TITLE = "career_title_intent";
    public static final String INTENT_VIDEO_TITLE = "video_title_intent";
    public static final String INTENT_DOWNLOAD_TITLE = "download_title_intent";
    public static final String INTENT_DOWNLOAD_LIST_ID = "download_id_intent";
    public static final String INTENT_DOWNLOAD_LIST_MODE = "download_list_mode";
    public static final String INTENT_SERVICES_PAGE_MODE = "service_page_mode";
    public static final String INTENT_DOWNLOAD_PAGE_MODE = "download_page_mode";
    public static final String INTENT_SERVICES_GROUP_NAME = "service_under_group_name_intent";
    public static final String INTENT_DOWNLOAD_GROUP_NAME = "download_under_group_name_intent";
    /**
     * Used only as an outgoing argument key with the value 1, as is the video key below; neither
     * is read from the incoming extras.
     */
    public static final String INTENT_CAREER_PAGE_MODE = "career_list_intent";
    public static final String INTENT_VIDEO_PAGE_MODE = "video_list_intent";
    public static final String INTENT_CAM_TITLE_FOR_SHAKE_RECORD = "intent_cam_title_for_record_list";
    public static final String INTENT_CAM_ID_FOR_SHAKE_RECORD = "intent_shake_record";
    /**
     * Read for any launch with extras, outside the type switch, so every type can supply a colour.
     */
    public static final String INTENT_CAM_COLOR_CODE = "color_intent";
    public static final String INTENT_NEWS_FROM_CRM = "crm_news";

    public static final String TYPE_LATEST_NEWS = "latest_news_intent";
    public static final String TYPE_LATEST_NEWS_2 = "latest_news_intent_2";
    public static final String TYPE_TIMELINE = "timeline_intent";
    public static final String TYPE_NATIVE_SERVICES = "all_services";
    public static final String TYPE_USER_SHAKE_RECORD_LIST = "user_shake_record";
    public static final String TYPE_NATIVE_DOWNLOADS = "downloads";
    public static final String TYPE_NATIVE_CAREERS = "careers";
    public static final String TYPE_NATIVE_VIDEOS = "videos";
    public static final String TYPE_GALLERY_PAGE = "gallery_page";
    public static final String TYPE_CRM_PAGE = "crm_page";
    public static final String TYPE_FRAG_CAM_LIST = "shake_cam_list";
    public static final String TYPE_FRAG_SHAKE_RECORD = "shake_record";

    /**
     * Tags given to each fragment when it is added, under which the FragmentManager can later find
     * it.
     */
    public static final String TAG_FRAG_SEARCH_PRO = "frag_search_product";
    public static final String TAG_FRAG_USER_RECORDS_LIST = "shake_list_frag";
    public static final String TAG_FRAG_RECORD = "frag_record";
    public static final String TAG_FRAG_NOTIFICATION = "frag_notification";

    /**
     * Obtained in onCreate; the transaction is begun once and committed by at most one branch of
     * the second switch or by the fallback.
     */
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Bundle bundle;
    String data_type, query_from_intent, color_string;
    String record_mode_title;
    String cam_id;
    String cam_title;
    /**
     * Filled with Bundle.getInt, so it is 0 when the extra is absent.
     */
    int list_mode;
    // contact us intent 0 for no goto, 1 for goto
    int contact_us_intent_mode = 0;
    /**
     * Stays empty unless a contact-us launch carries mode 1; the contact fragment gets arguments
     * only when this is non-blank.
     */
    String branch_id_value = "";

    public static final String TAG_FRAG_NEWS_LIST = "frag_latest_news_list";
    public static final String TAG_FRAG_NEWS_LIST_2 = "frag_latest_news_list_2";
    public static final String TAG_FRAG_LOCATION= "frag_location";
    public static final String TAG_FRAG_TIMELINE = "frag_timeline";

    public static final String TAG_FRAG_ALL_SERVICES = "frag_all_services";
    public static final String TAG_FRAG_LUCKY_CAM_LIST = "lucky_frag";
    public static final String TAG_FRAG_LUCKY_CAM_RECORDS_LIST = "shake_frag";

    public static final String TAG_FRAG_CRM_PAGE = "frag_crm_page";

    public static final String TAG_FRAG_CAREERS = "frag_all_careers";
    public static final String TAG_FRAG_VIDEOS = "frag_all_videos";

    public static final String TAG_FRAG_DOWNLOADS = "frag_all_downloads";

    public static final String TAG_FRAG_GALLERY_LIST = "frag_gallery_list";

    public static final String TAG_FRAG_CONTACT_US = "frag_contact_us";

    String news_title = "";

    /**
     * Only the explicit cam-list type stores its fragment here; the fallback path creates a
     * separate local instance, so this field stays null then.
     */
    LuckyCampaignList lcl;

    String gallery_title = "";
    int timeline_mode = 0;
    String locate_us_alt_title = "";

    /**
     * Assigned only under containsKey checks, so these keep their empty or zero defaults when a
     * services launch omits a key; the download fields below work the same way.
     */
    String clicked_service_id = "";
    String service_title_intent = "";
    int service_list_mode = 0;

    String clicked_download_id = "";
    String download_title_intent = "";
    int download_list_mode = 0;

    String service_title = "";
    String career_title = "";
    String video_title = "";
    String download_title = "";

    /**
     * Created only when a global theme colour or a non-blank intent colour is present; otherwise
     * it stays null.
     */
    StatusBarCustom sbCustom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_load_frag);
        // Null when the activity was started without extras, which leads to the fallback list.
        bundle = getIntent().getExtras();

        if (bundle != null) {
            data_type = bundle.getString(INTENT_DATA_TYPE);
            if (bundle.containsKey(INTENT_DATA_TYPE)){
                // The null and blank check guards the string switch, which would throw on a null
                // value.
                if (data_type != null && !data_type.trim().isEmpty()) {
                    switch (data_type) {
                        case TYPE_SEARCH_PRO:
                            query_from_intent = bundle.getString("intent_query");
                            break;
                        case TYPE_RECORD_LIST:
                            // Record mode and title are forwarded to the record fragment under the
                            // same keys; the mode is 0 when absent.
                            list_mode = bundle.getInt("record_list");
                            record_mode_title = bundle.getString("record_title");
                            break;
                        case TYPE_USER_SHAKE_RECORD_LIST:
                            // Campaign id and title are forwarded to the shake list under
                            // different key names.
                            cam_id = bundle.getString(INTENT_CAM_ID_FOR_SHAKE_RECORD);
                            cam_title = bundle.getString(INTENT_CAM_TITLE_FOR_SHAKE_RECORD);
                            break;
                        case TYPE_LOCATION:
                            // getInt yields 0 when the key is missing, and a zero mode later means
                            // the locate fragment gets no arguments.
                            contact_us_intent_mode = bundle.getInt("intent_mode");
                            if (bundle.containsKey(INTENT_LOCATE_US_TITLE)){
                                locate_us_alt_title = bundle.getString(INTENT_LOCATE_US_TITLE);
                            }
                            break;
                        case TYPE_USER_CONTACT_US:
                            // Only mode 1 is copied; any other value leaves the mode 0 and the
                            // branch id empty. For example, intent_mode 1 with branch id B yields
                            // contact arguments carrying B, while intent_mode 2 yields a bare
                            // contact fragment.
                            if (bundle.getInt("intent_mode") == 1) {
                                contact_us_intent_mode = bundle.getInt("intent_mode");
                                branch_id_value = bundle.getString("branch_id_intent");
                            }
                            break;

                        case TYPE_LATEST_NEWS:
                            // No containsKey check here, so an absent title is read as null and
                            // forwarded as null.
                            news_title = bundle.getString(INTENT_NEWS_TITLE);
                            break;
                        case TYPE_LATEST_NEWS_2:
                            news_title = bundle.getString(INTENT_NEWS_TITLE_2);
                            break;
                        case TYPE_GALLERY_PAGE:
                            gallery_title = bundle.getString(INTENT_GALLERY_TITLE);
                            break;
                        case TYPE_TIMELINE:
                            timeline_mode = bundle.getInt(INTENT_TIMELINE_MODE);
                            break;
                        // Each key is optional. For example, a launch carrying only list mode 2
                        // leaves the id, group name and title empty, and the fragment later
                        // receives an empty id, page mode 1 and list mode 2.
                        case TYPE_NATIVE_SERVICES:
                            if (bundle.containsKey(INTENT_SERVICES_LIST_ID)){
                                clicked_service_id = bundle.getString(INTENT_SERVICES_LIST_ID);
                            }
                            if (bundle.containsKey(INTENT_SERVICES_LIST_MODE)){
                                service_list_mode = bundle.getInt(INTENT_SERVICES_LIST_MODE);
                            }
                            if (bundle.containsKey(INTENT_SERVICES_GROUP_NAME)){
                                service_title_intent = bundle.getString(INTENT_SERVICES_GROUP_NAME);
                            }
                            if (bundle.containsKey(INTENT_SERVICES_TITLE)){
                                service_title = bundle.getString(INTENT_SERVICES_TITLE);
                            }
                            break;
                        case TYPE_NATIVE_CAREERS:
                            career_title = bundle.getString(INTENT_CAREER_TITLE);
                            break;
                        case TYPE_NATIVE_VIDEOS:
                            video_title = bundle.getString(INTENT_VIDEO_TITLE);
                            break;
                        case TYPE_NATIVE_DOWNLOADS:
                            if (bundle.containsKey(INTENT_DOWNLOAD_LIST_ID)){
                                clicked_download_id = bundle.getString(INTENT_DOWNLOAD_LIST_ID);
                            }
                            if (bundle.containsKey(INTENT_DOWNLOAD_LIST_MODE)){
                                download_list_mode = bundle.getInt(INTENT_DOWNLOAD_LIST_MODE);
                            }
                            if (bundle.containsKey(INTENT_DOWNLOAD_GROUP_NAME)){
                                download_title_intent = bundle.getString(INTENT_DOWNLOAD_GROUP_NAME);
                            }
                            if (bundle.containsKey(INTENT_DOWNLOAD_TITLE)){
                                download_title = bundle.getString(INTENT_DOWNLOAD_TITLE);
                            }
                            break;

                    }
                }
            }
            // Checked for every launch with extras, whatever the data type.
            if(bundle.containsKey(INTENT_CAM_COLOR_CODE)){
                color_string = bundle.getString(INTENT_CAM_COLOR_CODE);
            }
        }

        // custom status bar
        if (MainActivity.theme_color != null){
            // A non-null global theme colour takes precedence, and the intent colour is used only
            // when there is none. For example, with a theme colour set and an intent colour x, the
            // one-argument constructor runs, yet x is still forwarded to the shake record
            // fragment.
            sbCustom = new StatusBarCustom(IntentFragActivity.this);
        }else if (color_string != null && !color_string.trim().isEmpty()) {
            sbCustom = new StatusBarCustom(IntentFragActivity.this, color_string);
        }
        // The support manager matches the AndroidX fragments added below.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // A recreated activity keeps the fragment the system restored
        if (savedInstanceState != null)
            return;
        // without a usable data type the lucky campaign list is shown
        if (bundle != null && bundle.containsKey(INTENT_DATA_TYPE)
                && data_type != null && !data_type.trim().isEmpty()) {
                // Each case builds the fragment's arguments from the fields set above, adds it to
                // the container under its tag and commits; a type value matching no case adds no
                // fragment.
                switch (data_type) {

                    case TYPE_SEARCH_PRO:
                        SearchProducts sp = new SearchProducts();
                        // Without a query, the fragment is added with no arguments at all.
                        if (query_from_intent != null){
                            Bundle search_bundle = new Bundle();
                            search_bundle.putString("intent_query", query_from_intent);
                            sp.setArguments(search_bundle);
                        }
                        fragmentTransaction.add(R.id.layout_fragment, sp, TAG_FRAG_SEARCH_PRO)
                                .commit();
                        // The visibility hint is set on the fragment object right after commit,
                        // which schedules the add rather than running it at once.
                        sp.setUserVisibleHint(true);
                        break;

                    case TYPE_LATEST_NEWS:
                        NativeNewsList nnl = new NativeNewsList();
                        Bundle bundle_news_list = new Bundle();
                        bundle_news_list.putString("intent_frag_news_tab_title", news_title);
                        // The flag 1 is fixed here rather than taken from the intent, and the
                        // title may be null if its extra was absent.
                        bundle_news_list.putInt("intent_frag_news", 1);
                        nnl.setArguments(bundle_news_list);
                        fragmentTransaction.add(R.id.layout_fragment, nnl, TAG_FRAG_NEWS_LIST)
                                .commit();
                        nnl.setUserVisibleHint(true);
                        break;

                    case TYPE_LATEST_NEWS_2:
                        NativeNews2 nativeNews2 = new NativeNews2();
                        Bundle bundle_news_list2 = new Bundle();
                        bundle_news_list2.putString(INTENT_NEWS_TITLE_2, news_title);
                        bundle_news_list2.putInt("intent_frag_news", 1);
                        // bundle is non-null here because the outer check required it; only the
                        // presence of the key matters, and the fragment always receives the text
                        // 1.
                        if (bundle.containsKey(INTENT_NEWS_FROM_CRM)){
                            bundle_news_list2.putString(INTENT_NEWS_FROM_CRM, "1");
                        }
                        nativeNews2.setArguments(bundle_news_list2);
                        fragmentTransaction.add(R.id.layout_fragment, nativeNews2, TAG_FRAG_NEWS_LIST_2)
                                .commit();
                        nativeNews2.setUserVisibleHint(true);
                        break;
                    case TYPE_RECORD_LIST:
                        RecordGetListPage rgl = new RecordGetListPage();
                        Bundle bundle_record = new Bundle();
                        bundle_record.putInt("record_list", list_mode);
                        bundle_record.putString("record_title", record_mode_title);
                        rgl.setArguments(bundle_record);
                        fragmentTransaction.add(R.id.layout_fragment, rgl, TAG_FRAG_RECORD).commit();
                        rgl.setUserVisibleHint(true);
                        break;

                    case TYPE_FRAG_CAM_LIST:
                        // Kept in the field, unlike the fallback instance, which is only a local.
                        lcl = new LuckyCampaignList();
                        fragmentTransaction.add(R.id.layout_fragment, lcl, TAG_FRAG_LUCKY_CAM_LIST)
                                .commit();
                        lcl.setUserVisibleHint(true);
                        break;

                    case TYPE_FRAG_SHAKE_RECORD:
                        LuckyCampaignList lcl_Frag = new LuckyCampaignList();
                        Bundle bundle_mix4 = new Bundle();
                        // The mode text equals the TYPE_FRAG_SHAKE_RECORD value, and this fragment
                        // is added under a different tag from the plain cam list.
                        bundle_mix4.putString("intent_shake_mode", "shake_record");
                        lcl_Frag.setArguments(bundle_mix4);
                        fragmentTransaction.add(R.id.layout_fragment, lcl_Frag, TAG_FRAG_LUCKY_CAM_RECORDS_LIST)
                                .commit();
                        lcl_Frag.setUserVisibleHint(true);
                        break;

                    case TYPE_NOTIFICATION:
                        NotificationList nl = new NotificationList();
                        fragmentTransaction.add(R.id.layout_fragment, nl, TAG_FRAG_NOTIFICATION)
                                .commit();
                        nl.setUserVisibleHint(true);
                        break;


                    case TYPE_USER_SHAKE_RECORD_LIST:
                        FragShakeList fl_shake = new FragShakeList();
                        Bundle bundle_mix = new Bundle();
                        bundle_mix.putString("intent_shake", cam_id);
                        bundle_mix.putString("intent_record_cam_title", cam_title);
                        // color_string is null when no colour extra was sent, and is forwarded as
                        // it is.
                        bundle_mix.putString("theme_color", color_string);
                        fl_shake.setArguments(bundle_mix);
                        fragmentTransaction.add(R.id.layout_fragment, fl_shake, TAG_FRAG_USER_RECORDS_LIST)
                                .commit();
                        fl_shake.setUserVisibleHint(true);
                        break;

                    case TYPE_LOCATION:
                        FragmentLocate fl = new FragmentLocate();
                        // A zero mode sends no arguments, and the alternate title is added only
                        // when non-blank.
                        if (contact_us_intent_mode != 0){
                            Bundle bundle_intent_mix = new Bundle();
                            bundle_intent_mix.putInt("intent_mode", contact_us_intent_mode);
                            if (!locate_us_alt_title.trim().isEmpty()){
                                bundle_intent_mix.putString("intent_locate_alt_name", locate_us_alt_title);
                            }
                            fl.setArguments(bundle_intent_mix);
                        }
                        fragmentTransaction.add(R.id.layout_fragment, fl, TAG_FRAG_LOCATION).commit();
                        fl.setUserVisibleHint(true);
                        break;

                    case TYPE_NATIVE_SERVICES:
                        ServiceGroupNList sgl = new ServiceGroupNList();
                        Bundle bundle_service = new Bundle();
                        bundle_service.putString("service_id_intent", clicked_service_id);
                        // Page mode is always 1 from this screen, while list mode comes from the
                        // intent and is 0 when absent.
                        bundle_service.putInt("service_page_mode", 1);
                        bundle_service.putInt("service_list_mode", service_list_mode);
                        bundle_service.putString("service_under_group_name_intent", service_title_intent);
                        bundle_service.putString("services_title_intent", service_title);
                        sgl.setArguments(bundle_service);
                        fragmentTransaction.add(R.id.layout_fragment, sgl, TAG_FRAG_ALL_SERVICES).commit();
                        sgl .setUserVisibleHint(true);
                        break;
                    case TYPE_TIMELINE:
                        TimelineFrag timelineFrag = new TimelineFrag();
                        Bundle bundle_timeline = new Bundle();
                        // Forwarded under the same key it was read with, and 0 if it was absent.
                        bundle_timeline.putInt(INTENT_TIMELINE_MODE, timeline_mode);
                        timelineFrag.setArguments(bundle_timeline);
                        fragmentTransaction.add(R.id.layout_fragment, timelineFrag, TAG_FRAG_TIMELINE).commit();
                        timelineFrag.setUserVisibleHint(true);
                        break;
                    case TYPE_CRM_PAGE:
                        CRMDashboard crmDashboard = new CRMDashboard();
                        fragmentTransaction.add(R.id.layout_fragment, crmDashboard, TAG_FRAG_CRM_PAGE).commit();
                        crmDashboard.setUserVisibleHint(true);
                        // Runs after both the fragment add and the status bar setup above, giving
                        // the CRM page its own fixed colour.
                        Utils.darkStatusBar(IntentFragActivity.this, R.color.olive_3D4958);
                        break;
                    case TYPE_NATIVE_CAREERS:
                        JobVacancyList jobVacancyList = new JobVacancyList();
                        Bundle bundle_career = new Bundle();
                        // Careers, and videos below, always get page mode 1 and a title that is
                        // null if its extra was absent.
                        bundle_career.putInt(INTENT_CAREER_PAGE_MODE, 1);
                        bundle_career.putString(INTENT_CAREER_TITLE, career_title);
                        jobVacancyList.setArguments(bundle_career);
                        fragmentTransaction.add(R.id.layout_fragment, jobVacancyList, TAG_FRAG_CAREERS).commit();
                        jobVacancyList.setUserVisibleHint(true);
                        break;
                    case TYPE_NATIVE_VIDEOS:
                        VideoList videoList = new VideoList();
                        Bundle bundle_video = new Bundle();
                        bundle_video.putInt(INTENT_VIDEO_PAGE_MODE, 1);
                        bundle_video.putString(INTENT_VIDEO_TITLE, video_title);
                        videoList.setArguments(bundle_video);
                        fragmentTransaction.add(R.id.layout_fragment, videoList, TAG_FRAG_VIDEOS).commit();
                        videoList.setUserVisibleHint(true);
                        break;
                    case TYPE_GALLERY_PAGE:
                        NativeGalleryList nativeGalleryList = new NativeGalleryList();
                        Bundle bundle_gallery = new Bundle();
                        // The gallery flag is fixed at 1, and the title is null if its extra was
                        // absent.
                        bundle_gallery.putInt("intent_frag_gallery", 1);
                        bundle_gallery.putString("intent_gallery_title", gallery_title);
                        nativeGalleryList.setArguments(bundle_gallery);
                        fragmentTransaction.add(R.id.layout_fragment, nativeGalleryList, TAG_FRAG_GALLERY_LIST).commit();
                        nativeGalleryList.setUserVisibleHint(true);
                        break;

                    case TYPE_NATIVE_DOWNLOADS:
                        DownloadGroupNList downloadGroupNList = new DownloadGroupNList();
                        Bundle bundle_download = new Bundle();
                        bundle_download.putString(INTENT_DOWNLOAD_LIST_ID, clicked_download_id);
                        // Mirrors the services case: page mode is fixed at 1, and the other four
                        // values come from containsKey-guarded fields with empty or zero defaults.
                        bundle_download.putInt(INTENT_DOWNLOAD_PAGE_MODE, 1);
                        bundle_download.putInt(INTENT_DOWNLOAD_LIST_MODE, download_list_mode);
                        bundle_download.putString(INTENT_DOWNLOAD_GROUP_NAME, download_title_intent);
                        bundle_download.putString(INTENT_DOWNLOAD_TITLE, download_title);
                        downloadGroupNList.setArguments(bundle_download);
                        fragmentTransaction.add(R.id.layout_fragment, downloadGroupNList, TAG_FRAG_DOWNLOADS).commit();
                        downloadGroupNList.setUserVisibleHint(true);
                        break;
                    case TYPE_USER_CONTACT_US:
                        ContactUsNative cun = new ContactUsNative();
                        // Arguments with mode 1 are attached only when a branch id was captured,
                        // which happens only for intent_mode 1.
                        if (!branch_id_value.trim().isEmpty()){
                            Bundle bundle_contact = new Bundle();
                            bundle_contact.putString("branch_id_intent", branch_id_value);
                            bundle_contact.putInt("intent_mode", 1);
                            cun.setArguments(bundle_contact);
                        }
                        fragmentTransaction.add(R.id.layout_fragment, cun, TAG_FRAG_CONTACT_US).commit();
                        cun.setUserVisibleHint(true);
                        break;
                }
        }else {
            // Fallback for missing extras or a missing or blank type; this local shadows the lcl
            // field, which therefore stays unset.
            LuckyCampaignList lcl = new LuckyCampaignList();
            fragmentTransaction.add(R.id.layout_fragment, lcl, TAG_FRAG_LUCKY_CAM_LIST)
                    .commit();
            lcl.setUserVisibleHint(true);
        }
    }


    /**
     * Sends the failure code back with an empty intent and then finishes, so a screen that started
     * this activity for a result receives that code; setResult has to come before finish for the
     * result to be delivered.
     */
    public void onSetIntentResult() {
        Intent returnIntent = new Intent();
        setResult(ActivityRequestCode.CRM_RETURN_TOKEN_FAILED, returnIntent);
        finish();
    }
}
