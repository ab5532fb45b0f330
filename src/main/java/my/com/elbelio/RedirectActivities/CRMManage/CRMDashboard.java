/*
 * Fragment that runs a customer portal dashboard. When its view exists and it is first seen, it
 * checks a session token stored in SharedPreferences with the server. If there is no token, or the
 * server rejects it, a login bottom sheet opens; otherwise it fills the account header, a
 * two-column menu grid, a horizontal list of latest products and a cart badge. Sign-in, sign-up,
 * password reset, logout, enquiry, status and product preview each run in their own AsyncTask,
 * which posts a URL-encoded form holding an MCrypt payload, the device id and call-specific
 * fields, then hands the raw reply to onPostExecute. Every task turns a failed request into an
 * "Exception: ..." string and a literal "null" reply into an empty string, so each reply is
 * handled as empty, failed, or JSON whose "status" of "1" means success. The CRM_PREF preferences
 * hold the token and profile fields: status and sign-in replies rewrite them, and logout or a
 * rejected status clears them.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import my.com.elbelio.Helper.CheckNetworkStatus;
import my.com.elbelio.Helper.CustomTypefaceSpan;
import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.Helper.GridDividerItemDecoration;
import my.com.elbelio.Helper.MCrypt;
import my.com.elbelio.MainActivity;
import my.com.elbelio.PublicClassCall.EmailValidation;
import my.com.elbelio.PublicClassCall.NoticeDialog;
import my.com.elbelio.PublicClassCall.NoticeWithChoicesDialog;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter.CRMMenuAdapter;
import my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter.CRMProductPreviewAdapter;
import my.com.elbelio.RedirectActivities.IntentFragActivity;
import my.com.elbelio.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
import static my.com.elbelio.PublicClassCall.ActivityRequestCode.CRM_RETURN_CANCELLED;
import static my.com.elbelio.PublicClassCall.ActivityRequestCode.CRM_RETURN_CHANGE_PASS_SUCCESSFUL;
import static my.com.elbelio.PublicClassCall.ActivityRequestCode.CRM_RETURN_TOKEN_FAILED;
import static my.com.elbelio.PublicClassCall.ActivityRequestCode.REQUEST_CRM_GO_TO_ORDER_LIST;
import static my.com.elbelio.PublicClassCall.ActivityRequestCode.REQUEST_CRM_NEXT_PAGE;
import static my.com.elbelio.PublicClassCall.ActivityRequestCode.RETURN_FROM_PAYPAL;

/**
 * The fragment is its own listener for view clicks, both adapters' item clicks, the logout
 * confirmation buttons and the notice dialog's cancel action. onClick therefore tells its sources
 * apart by comparing view references, so any view registered with this listener must also have a
 * branch there.
 */
public class CRMDashboard extends Fragment implements View.OnClickListener, CRMProductPreviewAdapter.OnItemClickListener,
        CRMMenuAdapter.OnItemClickListener,NoticeWithChoicesDialog.onSetButtonClickAction,NoticeDialog.onSetCancelAction {
    /**
     * Set in onAttach, before the framework calls onCreateView. Every inflation, resource lookup,
     * dialog and toast in this class goes through it instead of getActivity().
     */
    private Context context;
    private RelativeLayout layout_crm_account;
    RelativeLayout layout_disconnected;
    private ImageView imageView_loader;
    /**
     * The four bottom sheets are built once in onCreateView, each with its own inflated layout and
     * a peek height equal to the screen height. They are then shown and dismissed repeatedly from
     * onClick and the tasks, never rebuilt.
     */
    private BottomSheetDialog dialog_crm_login, dialog_crm_signUp, dialog_crm_menu,dialog_crm_msg;
    private Dialog dialog_password_forgot;
    private EmailValidation emailCheck;
    private TextView textView_back_to_previous, textView_sign_up_action, textView_forgot_password,
            textView_reminding_sign_up,number_hint,textView_close_sign_up;
    /**
     * Input fields from the login sheet, the sign-up sheet, the forgot-password dialog and the
     * enquiry sheet. They are bound with dialog.findViewById, which only works after the matching
     * setContentView.
     */
    private EditText editText_crm_name, editText_crm_password,editText_crm_email,
            editText_com_name,editText_com_address,editText_com_email,editText_person_in_charge,editText_com_contact_num,
            editText_name,editText_contact_number,editText_email,editText_enquiry,
            editText_subject,editText_company_name,editText_verification_code;
    private AppCompatButton button_crm_sign_in, button_submit_request, button_cancel, button_signing_up;
    /**
     * Each progress bar is shown in its task's onPreExecute and hidden again in onPostExecute,
     * whatever the reply. The preview bar is the exception: it is only hidden in onPostExecute.
     */
    private ProgressBar progressBar_loading_post_sign_in, progressBar_loading_post_forgot_pass,
            progressBar_loading_post_sign_up,progressBar_loading_post_enquiry_form,
            progressBar_pro_preview_load;
    /**
     * Name of the private preferences file that holds the session token and the profile fields
     * copied from the server's "data" object.
     */
    public static final String CRM_PREF = "CRM_LOG_PREF";
    /**
     * Opened near the end of onCreateView. It must exist before onViewCreated can lead to
     * getAccountStatus, which reads the token from it.
     */
    private SharedPreferences sp_crm_token;
    /**
     * These strings serve both as JSON field names in the server's "data" object and as preference
     * keys, so setLatestDataInLocal copies each value under the same name it arrived with.
     */
    public static final String TAG_CRM_TOKEN = "crm_token",TAG_COMPANY_NAME = "company_name",
            TAG_EMAIL = "email",TAG_CONTACT = "contact",TAG_ADDRESS = "address";
    /**
     * Names the "user_id" field of the status reply, which is copied into
     * UniversalVariable.crm_user_id rather than into preferences.
     */
    private static final String TAG_CRM_USER_ID = "user_id";
    /**
     * TAG_PERSON_IN_CHARGE is both a JSON field and a preference key, like the public keys above.
     * TAG_MSG reads the "message" field that failure replies carry inside "data".
     */
    private final String TAG_PERSON_IN_CHARGE = "person_in_charge",TAG_MSG = "message";
    //payload key for the crm api
    private static final String ENCRYPT_KEY = "YOUR_PAYLOAD_KEY";
    Typeface typefaceFA;
    private Typeface typefaceNewIco;
    /**
     * Shared notice used for "no connection" and validation messages. Its cancel action is routed
     * to onCancelHandleListener, which only dismisses it, so showing it never leaves the screen.
     */
    private NoticeDialog noticeDialogWithoutExit;
    /**
     * Logout confirmation with "No" on the left and "Yes" on the right, handled by
     * actionButtonLeft and actionButtonRight.
     */
    private NoticeWithChoicesDialog nwcDialog;
    /**
     * Replaced by a new instance on every setMessageDialog call, so only the latest message dialog
     * is referenced here.
     */
    NoticeDialog noticeDialog;
    /**
     * Top-bar views of the dashboard. The back text uses the FontAwesome typeface and goes through
     * the same exit logic as closing the login sheet.
     */
    TextView textView_back_action,textView_bar_title;
    ImageView imageView_more_menu;
    private TextView textView_latest_pro_title,textView_view_more,textView_welcome_user;
    /**
     * The three menu-sheet text views were named for other uses, but onCreateView relabels them:
     * account info, change password and log out. onClick routes them to those actions.
     */
    private TextView textView_com_full_title,textView_com_full_email,textView_call_us,
            textView_email_us,textView_share_apps_url,no_preview_list_text,textView_cart_quantity_now; //for company info section
    private Button button_change_pass,button_logout,button_cancel_in_menu,button_submit_enquiry; //company info section
    /**
     * The hot-products list scrolls horizontally. The menu grid has two columns and its layout
     * manager refuses vertical scrolling.
     */
    private RecyclerView recyclerView_list_crm_hot_products,recyclerView_list_product_menu; //latest product list and product menu
    private ImageView imageView_close; //cancel dialog_crm_msg
    /**
     * Send opens the enquiry sheet, the message list opens its own screen, and the cart button
     * opens either the cart or the download page, depending on the order-menu switch.
     */
    private Button btn_crm_send_msg,btn_crm_message_list,btn_crm_cart_list;
    Bundle bundle;
    /**
     * Argument key read in onCreateView. true means the fragment was opened from the main tab, so
     * leaving calls onBackPressed and resets UniversalVariable.crm_mode; false finishes the
     * activity.
     */
    public static final String BUNDLE_LOAD_CRM_MODE = "intent_source_mode";
    /**
     * mUserSeen and mViewCreated must both be true before the first load runs, and onDestroyView
     * resets both. loadFromMainTab defaults to false when the argument is absent.
     */
    private boolean loadFromMainTab = false,mUserSeen = false,mViewCreated = false;
    /**
     * Parallel arrays: icon glyph i belongs with title i from R.array.crm_menu_array.
     * onSetMenuGridList reads indexes 0 to 5 from both, so the string array needs at least six
     * entries in the same order as the icons.
     */
    private String[] more_menu_array,more_menu_string;
    private CRMProductPreviewAdapter crmppAdapter;
    private CRMMenuAdapter cmAdapter;
    /**
     * Backing lists passed once to the adapters. They are cleared and refilled in place, never
     * replaced, so notifyDataSetChanged keeps working on the same references.
     */
    private ArrayList<HashMap<String,String>> crm_product_preview_list,crm_menu_list;
    /**
     * Retry on the disconnected layout re-runs the token status check.
     */
    Button button_retry;
    /**
     * Source of the four-digit verification code shown in the enquiry sheet.
     */
    private Random random;
    /**
     * Section names filled from the status reply ("product_name", "download_name", "news_name").
     * They stay empty until the first successful status, and while empty the menu and cart
     * handlers leave out the title extras.
     */
    private String product_list_title = "",download_list_title = "",news_list_title = "";

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them. Options
     * arrive through getArguments instead.
     */
    public CRMDashboard(){
        //do nothing
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!mUserSeen && isVisibleToUser) {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewCreated = false;
        mUserSeen = false;
    }

    /**
     * Whichever of setUserVisibleHint(true) and onViewCreated arrives second triggers the load.
     * For example, with the hint first, mUserSeen becomes true and nothing runs; onViewCreated
     * then sets mViewCreated and onRunMainTask starts.
     */
    private void tryViewCreatedFirstSight() {
        if (mUserSeen && mViewCreated) { //Do your thing
            onRunMainTask();
        }
    }

    /**
     * log in account
     */
    public void onRunMainTask() {
        // With a connection it goes to getAccountStatus with an empty mode, which either opens the
        // login sheet or starts CRMStatusTask. Without one it swaps the dashboard for the
        // disconnected layout. A successful sign-in also calls this to load the dashboard.
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            getAccountStatus(sp_crm_token,"");
        } else {
            layout_disconnected.setVisibility(View.VISIBLE);
            layout_crm_account.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        //inflate the layout xml
        View v = LayoutInflater.from(context).inflate(R.layout.layout_crm_dashboard,container,false);

        /*
         * so that can determine the target load place if no log in account, set bundle
         */
        bundle = getArguments();
        // Without the argument, loadFromMainTab stays false and exits finish the host activity.
        if (bundle != null && bundle.containsKey(BUNDLE_LOAD_CRM_MODE))
            loadFromMainTab = bundle.getBoolean(BUNDLE_LOAD_CRM_MODE);

        //get typeface
        typefaceFA = FontManager.getTypeface(context,"fontawesome-webfont.ttf");
        // Three icon fonts are used in spans and views below. This one is only needed while
        // building the enquiry and message titles, so it stays a local.
        Typeface typefaceIcoFont = FontManager.getTypeface(context,"icofont.ttf");
        typefaceNewIco = FontManager.getTypeface(context,"latest-icofont.ttf");

        /*
         * layout card view
         */
        layout_crm_account = v.findViewById(R.id.layout_crm_account);
        // The animated loader and the account layout take turns: the tasks show the loader while
        // working and show the account layout once a reply arrives.
        imageView_loader = v.findViewById(R.id.imageView_loader);
        layout_disconnected = v.findViewById(R.id.layout_disconnected);
        button_retry = v.findViewById(R.id.button_retry);

        //bottom sheet
        dialog_crm_login = new BottomSheetDialog(context);
        dialog_crm_signUp = new BottomSheetDialog(context);
        dialog_crm_menu = new BottomSheetDialog(context);
        dialog_crm_msg = new BottomSheetDialog(context);

        // One drawable instance is tinted below and set as the background of the sign-in,
        // reset-request and sign-up buttons, so all three share the same tint.
        Drawable buttonDrawable = ContextCompat.getDrawable(context,R.drawable.border_slight_radius_in_5dp);

        //set loading gif
        Glide
                .with(context)
                .load(R.drawable.loader_white_blue)
                .into(imageView_loader);

        //forgot password dialog
        dialog_password_forgot = new Dialog(context);
        // requestWindowFeature must come before setContentView, or the window rejects it.
        dialog_password_forgot.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //allow background is transparent
        dialog_password_forgot.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_password_forgot.setContentView(R.layout.layout_forgot_password);

        /*
         * bottom sheet layout
         */
        //login
        View layoutBottomSheetLogIn = getLayoutInflater().inflate(R.layout.layout_crm_sign_in_page,null);
        // Content is set before BottomSheetBehavior.from, because the behaviour is taken from the
        // parent the dialog creates around the content view.
        dialog_crm_login.setContentView(layoutBottomSheetLogIn);
        BottomSheetBehavior mBehaviorLog = BottomSheetBehavior.from((View) layoutBottomSheetLogIn.getParent());
        // A peek height equal to the screen height in pixels makes the sheet open at full height
        // instead of half way. The same is done for the other three sheets.
        mBehaviorLog.setPeekHeight(context.getResources().getDisplayMetrics().heightPixels);
        //sign up
        View layoutBottomSheetSignUp = getLayoutInflater().inflate(R.layout.layout_crm_sign_up,null);
        dialog_crm_signUp.setContentView(layoutBottomSheetSignUp);
        BottomSheetBehavior mBehaviorSign = BottomSheetBehavior.from((View) layoutBottomSheetSignUp.getParent());
        mBehaviorSign.setPeekHeight(context.getResources().getDisplayMetrics().heightPixels);
        //menu
        View layoutBottomSheetMenu = getLayoutInflater().inflate(R.layout.contact_bottom_dialog,null);
        dialog_crm_menu.setContentView(layoutBottomSheetMenu);
        BottomSheetBehavior mBehaviorMenu = BottomSheetBehavior.from((View) layoutBottomSheetMenu.getParent());
        mBehaviorMenu.setPeekHeight(context.getResources().getDisplayMetrics().heightPixels);
        //enquiry
        View layoutBottomSheetMsg = getLayoutInflater().inflate(R.layout.enquiry_form,null);
        dialog_crm_msg.setContentView(layoutBottomSheetMsg);
        BottomSheetBehavior mBehaviorMsg = BottomSheetBehavior.from((View) layoutBottomSheetMsg.getParent());
        mBehaviorMsg.setPeekHeight(context.getResources().getDisplayMetrics().heightPixels);

        //text view
        textView_back_to_previous = dialog_crm_login.findViewById(R.id.textView_back_to_previous);
        ImageView imageView_logo_preview = dialog_crm_login.findViewById(R.id.imageView_logo_preview);
        TextView textView_company_name = dialog_crm_login.findViewById(R.id.textView_company_name);
        TextView textView_logo_name = dialog_crm_login.findViewById(R.id.textView_logo_name);
        TextView textView_logo_lock = dialog_crm_login.findViewById(R.id.textView_logo_lock);
        editText_crm_name = dialog_crm_login.findViewById(R.id.editText_crm_name);
        editText_crm_password = dialog_crm_login.findViewById(R.id.editText_crm_password);
        textView_sign_up_action = dialog_crm_login.findViewById(R.id.textView_sign_up_action);
        TextView textView_sign_in_action = dialog_crm_login.findViewById(R.id.textView_sign_in_action);
        textView_forgot_password = dialog_crm_login.findViewById(R.id.textView_forgot_password);
        textView_reminding_sign_up = dialog_crm_login.findViewById(R.id.textView_reminding_sign_up);
        button_crm_sign_in = dialog_crm_login.findViewById(R.id.button_crm_sign_in);
        progressBar_loading_post_sign_in = dialog_crm_login.findViewById(R.id.progressBar_loading_post_sign_in);

        //sign up
        textView_close_sign_up = dialog_crm_signUp.findViewById(R.id.textView_close_sign_up);
        TextView textView_com_full_name = dialog_crm_signUp.findViewById(R.id.textView_com_full_name);
        TextView textView_logo_building = dialog_crm_signUp.findViewById(R.id.textView_logo_building);
        TextView textView_logo_signboard = dialog_crm_signUp.findViewById(R.id.textView_logo_signboard);
        TextView textView_logo_email = dialog_crm_signUp.findViewById(R.id.textView_logo_email);
        TextView textView_logo_group = dialog_crm_signUp.findViewById(R.id.textView_logo_group);
        TextView textView_logo_phone = dialog_crm_signUp.findViewById(R.id.textView_logo_phone);
        editText_com_name = dialog_crm_signUp.findViewById(R.id.editText_com_name);
        editText_com_address = dialog_crm_signUp.findViewById(R.id.editText_com_address);
        editText_com_email = dialog_crm_signUp.findViewById(R.id.editText_com_email);
        editText_person_in_charge = dialog_crm_signUp.findViewById(R.id.editText_person_in_charge);
        editText_com_contact_num = dialog_crm_signUp.findViewById(R.id.editText_com_contact_num);
        button_signing_up = dialog_crm_signUp.findViewById(R.id.button_signing_up);
        progressBar_loading_post_sign_up = dialog_crm_signUp.findViewById(R.id.progressBar_loading_post_sign_up);
        //menu
        TextView textView_com_title = dialog_crm_menu.findViewById(R.id.textView_com_title);
        textView_call_us = dialog_crm_menu.findViewById(R.id.textView_call_us);
        textView_email_us = dialog_crm_menu.findViewById(R.id.textView_email_us);
        textView_share_apps_url = dialog_crm_menu.findViewById(R.id.textView_share_apps_url);
        button_cancel_in_menu = dialog_crm_menu.findViewById(R.id.button_cancel);
        //enquiry form
        imageView_close = dialog_crm_msg.findViewById(R.id.imageView_close);
        TextView textView_send_main_title = dialog_crm_msg.findViewById(R.id.textView_send_main_title);
        TextView textView_subject_title = dialog_crm_msg.findViewById(R.id.textView_subject_title);
        editText_name = dialog_crm_msg.findViewById(R.id.editText_bank_name);
        editText_company_name = dialog_crm_msg.findViewById(R.id.editText_bank_acc);
        editText_email = dialog_crm_msg.findViewById(R.id.editText_payment_ref_no);
        editText_contact_number = dialog_crm_msg.findViewById(R.id.editText_contact_number);
        editText_subject = dialog_crm_msg.findViewById(R.id.editText_subject);
        editText_enquiry = dialog_crm_msg.findViewById(R.id.editText_enquiry);
        editText_verification_code = dialog_crm_msg.findViewById(R.id.editText_verification_code);
        // Displays the current verification code. The typed code is compared with this view's text
        // when the enquiry is submitted.
        number_hint = dialog_crm_msg.findViewById(R.id.number_hint);
        button_submit_enquiry = dialog_crm_msg.findViewById(R.id.button_submit_enquiry);
        progressBar_loading_post_enquiry_form = dialog_crm_msg.findViewById(R.id.progressBar_loading_post_enquiry_form);
        //dashboard main view
        textView_back_action = v.findViewById(R.id.textView_back_action);
        textView_bar_title = v.findViewById(R.id.textView_bar_title);
        imageView_more_menu = v.findViewById(R.id.imageView_more_menu);
        TextView textView_user_default_logo = v.findViewById(R.id.textView_user_default_logo);
        textView_welcome_user = v.findViewById(R.id.textView_welcome_user);
        textView_com_full_title = v.findViewById(R.id.textView_com_full_title);
        textView_com_full_email = v.findViewById(R.id.textView_com_full_email);
        button_change_pass = v.findViewById(R.id.button_change_pass);
        button_logout = v.findViewById(R.id.button_logout);
        textView_latest_pro_title = v.findViewById(R.id.textView_latest_pro_title);
        textView_view_more = v.findViewById(R.id.textView_view_more);
        progressBar_pro_preview_load = v.findViewById(R.id.progressBar_pro_preview_load);
        recyclerView_list_crm_hot_products = v.findViewById(R.id.recyclerView_list_crm_hot_products);
        no_preview_list_text = v.findViewById(R.id.no_preview_list_text);
        recyclerView_list_product_menu = v.findViewById(R.id.recyclerView_list_product_menu);
        btn_crm_send_msg = v.findViewById(R.id.btn_crm_send_msg);
        btn_crm_message_list = v.findViewById(R.id.btn_crm_message_list);
        textView_cart_quantity_now = v.findViewById(R.id.textView_cart_quantity_now);
        btn_crm_cart_list = v.findViewById(R.id.btn_crm_cart_list);

        //initiate array list
        crm_menu_list = new ArrayList<>();
        crm_product_preview_list = new ArrayList<>();

        random = new Random();

        /*
         * check if crm sign up is disabled
         */
        //set visibility visible
        textView_subject_title.setVisibility(View.VISIBLE);
        editText_subject.setVisibility(View.VISIBLE);

        // Only the exact value "0" turns sign-up off; an empty switch or any other value keeps the
        // default layout.
        if (!UniversalVariable.crm_sign_up_switch.trim().isEmpty()) {
            if (UniversalVariable.crm_sign_up_switch.equals("0")) {
                textView_sign_up_action.setVisibility(View.GONE); //no need to show to the user
                // With the sign-up link gone, the sign-in link gets width 0 and weight 1 so it
                // fills the row, at 50dp converted to pixels. For example, density 2.0 gives 100
                // px.
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(0, (int) (50 *
                        this.getResources().getDisplayMetrics().density));
                layoutParam.weight = 1;
                textView_sign_in_action.setLayoutParams(layoutParam);
            }
        }

        //company info section
        //company name in bold black
        SpannableString ss_com_title = new SpannableString(String.format(
                context.getResources().getString(R.string.company_title_value), MainActivity.com_name, "8.5.8"));
        ss_com_title.setSpan(new StyleSpan(Typeface.BOLD), 0, MainActivity.com_name.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_com_title.setSpan(new ForegroundColorSpan(Color.BLACK), 0, MainActivity.com_name.length(),
                SPAN_EXCLUSIVE_EXCLUSIVE);
        textView_com_title.setText(ss_com_title);
        // The three menu items are relabelled as account info, change password and log out.
        // onClick maps the first two to the account screen and the third to an immediate logout.
        textView_call_us.setText(getResources().getString(R.string.acc_info_menu_string));
        textView_email_us.setText(getResources().getString(R.string.change_pass_menu_string));
        textView_share_apps_url.setText(getResources().getString(R.string.button_text_log_out));

        //set enquiry title
        StringBuilder strBuild = new StringBuilder();
        strBuild.append(getResources().getString(R.string.send_us_a_message_title))
                .append(" ").append(getResources().getString(R.string.fa_enquiry_send_ico));
        SpannableString ss_enquiry_title = new SpannableString(strBuild.toString());
        // The icon glyph is appended last, so its font, size and colour spans cover only the final
        // character. For example, "Send" + " " + glyph has 6 chars and the spans cover index 5 to
        // 6. The icon string must therefore be a single character.
        ss_enquiry_title.setSpan(new CustomTypefaceSpan("",typefaceIcoFont), ss_enquiry_title.length() - 1,
                ss_enquiry_title.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_enquiry_title.setSpan(new RelativeSizeSpan(1.4f), ss_enquiry_title.length() - 1,
                ss_enquiry_title.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_enquiry_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.deep_blue_424b55)),
                ss_enquiry_title.length() - 1, ss_enquiry_title.length(), SPAN_EXCLUSIVE_EXCLUSIVE);

        textView_send_main_title.setText(ss_enquiry_title);

        //set submit enquiry button text
        strBuild.setLength(0);
        strBuild.append(getResources().getString(R.string.fa_plane_send_ico)).append(" ").append(getResources().getString(R.string.btn_send_message_text));
        SpannableString ss_submit_en_text = new SpannableString(strBuild.toString());
        // Here the glyph comes first, so the spans cover index 0 to 1. The same icon-first layout
        // is used for the password, logout, send and message buttons below.
        ss_submit_en_text.setSpan(new CustomTypefaceSpan("", typefaceIcoFont), 0, 1, SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_submit_en_text.setSpan(new RelativeSizeSpan(1.2f), 0, 1, SPAN_EXCLUSIVE_EXCLUSIVE);
        button_submit_enquiry.setText(ss_submit_en_text);

        // Latest products scroll sideways. CRMProductPreviewTask fills the list and creates its
        // adapter on the first successful reply.
        LinearLayoutManager layout2Manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView_list_crm_hot_products.setLayoutManager(layout2Manager);

        //product grid menu list
        // 2 columns
        int columns = 2;
        //vertical scrolling disabled
        GridLayoutManager layoutManager = new GridLayoutManager(context, columns, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView_list_product_menu.setLayoutManager(layoutManager);
        // The divider decoration is told there are 2 columns, matching the layout manager's span
        // count above.
        GridDividerItemDecoration gridDividerDecoration = new GridDividerItemDecoration(
                ContextCompat.getDrawable(context, R.drawable.line_divider), 2);
        recyclerView_list_product_menu.addItemDecoration(gridDividerDecoration);

        // Index order matters: onSetMenuGridList drops indexes 1 and 5 when ordering is off, and
        // the status task retitles items by position after that filtering.
        more_menu_array = new String[]{getResources().getString(R.string.fa_categories), getResources().getString(R.string.fa_order_file_ico),
                getResources().getString(R.string.fa_cube_ico),getResources().getString(R.string.fa_search_ico),
                getResources().getString(R.string.fa_gears), getResources().getString(R.string.fa_download)};
        more_menu_string = getResources().getStringArray(R.array.crm_menu_array);

        //change view more button font type
        SpannableString ss_view_more_text = new SpannableString(textView_view_more.getText().toString());
        ss_view_more_text.setSpan(new CustomTypefaceSpan("", typefaceFA),
                ss_view_more_text.length() - 1, ss_view_more_text.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        textView_view_more.setText(ss_view_more_text);


        strBuild.setLength(0);
        strBuild.append(getResources().getString(R.string.fa_key_ico)).append(" ")
                .append(getResources().getString(R.string.change_password_text));
        SpannableString ss_change_pass = new SpannableString(strBuild.toString());
        ss_change_pass.setSpan(new CustomTypefaceSpan("", typefaceNewIco), 0, 1,
                SPAN_EXCLUSIVE_EXCLUSIVE);
        button_change_pass.setText(ss_change_pass);

        strBuild.setLength(0);
        strBuild.append(getResources().getString(R.string.fa_logout_ico)).append(" ")
                .append(getResources().getString(R.string.button_text_log_out));
        SpannableString ss_log_out = new SpannableString(strBuild.toString());
        ss_log_out.setSpan(new CustomTypefaceSpan("", typefaceNewIco), 0, 1,
                SPAN_EXCLUSIVE_EXCLUSIVE);
        button_logout.setText(ss_log_out);

        //set send button title
        strBuild.setLength(0);
        // Two spaces separate the glyph from the label on the send and message buttons, while the
        // other buttons use one.
        strBuild.append(getResources().getString(R.string.fa_message_ico)).append("  ").
                append(getResources().getString(R.string.send_menu_title));
        SpannableString ss_send_btn_title = new SpannableString(strBuild.toString());
        ss_send_btn_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.indigo_4A5CE3)), 0, 1, SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_send_btn_title.setSpan(new CustomTypefaceSpan("", typefaceNewIco), 0, 1, SPAN_EXCLUSIVE_EXCLUSIVE);
        btn_crm_send_msg.setText(ss_send_btn_title);

        //set list message button title
        strBuild.setLength(0);
        strBuild.append(getResources().getString(R.string.fa_inbox_ico)).append("  ").
                append(getResources().getString(R.string.messages_title));
        SpannableString ss_message_btn_title = new SpannableString(strBuild.toString());
        ss_message_btn_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.indigo_4A5CE3)),
                0, 1, SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_message_btn_title.setSpan(new RelativeSizeSpan(1.3f), 0, 1, SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_message_btn_title.setSpan(new CustomTypefaceSpan("", typefaceIcoFont), 0, 1, SPAN_EXCLUSIVE_EXCLUSIVE);
        btn_crm_message_list.setText(ss_message_btn_title);

        // Used by the sign-up and forgot-password branches to check email format before any
        // request is sent.
        emailCheck = new EmailValidation();
        noticeDialogWithoutExit = new NoticeDialog(context);
        /*
         * here, cancel listener has act as OK listener
         */
        noticeDialogWithoutExit.onGetCancelActionInterface(this);
        // The button colour is set to the same grey for both sides. The click actions come back to
        // this fragment.
        nwcDialog = new NoticeWithChoicesDialog(context);
        nwcDialog.onSetNoticeDialogTitle("Logout",
                "Are you sure you want to logout","No","Yes");
        nwcDialog.onSetButtonColor(ContextCompat.getColor(context, R.color.grey_333333),
                ContextCompat.getColor(context, R.color.grey_333333));
        nwcDialog.onSetButtonAction(this);

        /*
         * forgot pass window
         */
        dialog_password_forgot = new Dialog(context);
        dialog_password_forgot.setContentView(R.layout.layout_forgot_password);
        // The forgot-password views bound here are the ones onClick validates and
        // CRMRequestPassTask toggles while a request is in flight.
        TextView textView_logo_email_forgot_pass = dialog_password_forgot.findViewById(R.id.textView_logo_email_forgot_pass);
        editText_crm_email = dialog_password_forgot.findViewById(R.id.editText_crm_email);
        button_cancel = dialog_password_forgot.findViewById(R.id.button_cancel);
        button_submit_request = dialog_password_forgot.findViewById(R.id.button_submit_request);
        progressBar_loading_post_forgot_pass = dialog_password_forgot.findViewById(R.id.progressBar_loading_post_forgot_pass);

        // When one of these three sheets reaches the hidden state, the callback dismisses the
        // dialog that is showing. For the login sheet it also leaves the screen, as the back
        // action does.
        mBehaviorLog.setBottomSheetCallback(mBottomSheetCallback);
        mBehaviorSign.setBottomSheetCallback(mBottomSheetCallback);
        mBehaviorMenu.setBottomSheetCallback(mBottomSheetCallback);

        // Icon-only text views get their icon typeface here. Their text is the glyph from the
        // layout.
        textView_back_to_previous.setTypeface(typefaceFA);
        textView_close_sign_up.setTypeface(typefaceFA);
        textView_logo_name.setTypeface(typefaceNewIco);
        textView_logo_lock.setTypeface(typefaceFA);
        textView_logo_building.setTypeface(typefaceFA);
        textView_logo_signboard.setTypeface(typefaceFA);
        textView_logo_email.setTypeface(typefaceIcoFont);
        textView_logo_group.setTypeface(typefaceNewIco);
        textView_logo_phone.setTypeface(typefaceIcoFont);
        textView_logo_email_forgot_pass.setTypeface(typefaceIcoFont);
        textView_back_action.setTypeface(typefaceFA);
        textView_user_default_logo.setTypeface(typefaceNewIco);

        textView_bar_title.setText(getResources().getString(R.string.dashboard_info_title));

        // The login logo loads only when a path is known; otherwise the layout's own image stays.
        if (UniversalVariable.mobile_logo_path != null) {
            Picasso.get().load(UniversalVariable.mobile_logo_path)
                    .into(imageView_logo_preview);
        }

        if (MainActivity.com_name != null) {
            textView_company_name.setText(MainActivity.com_name);
            textView_com_full_name.setText(MainActivity.com_name);
        }
        /* if theme color not null, set text color and background color to theme color,*else set both to colorPrimary*/
        if (MainActivity.theme_color != null) {
            buttonDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(MainActivity.theme_color),
                    PorterDuff.Mode.SRC_IN));
            textView_sign_in_action.setTextColor(Color.parseColor(MainActivity.theme_color));
        } else {
            buttonDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN));
            textView_sign_in_action.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        // Because the same drawable object is reused, the tint chosen above applies to all three
        // buttons.
        button_crm_sign_in.setBackgroundDrawable(buttonDrawable);
        button_submit_request.setBackgroundDrawable(buttonDrawable);
        button_signing_up.setBackgroundDrawable(buttonDrawable);

        sp_crm_token = context.getSharedPreferences(CRM_PREF, Context.MODE_PRIVATE);

        // With a known company name, the enquiry's company field is prefilled and locked. It then
        // always passes the non-empty check at submit, and CRMEnquiryTask's success path does not
        // clear it.
        if (MainActivity.com_name != null && !MainActivity.com_name.trim().isEmpty()) {
            editText_company_name.setText(MainActivity.com_name);
            editText_company_name.setEnabled(false);
        }

        // Every clickable view is routed to onClick. A view added here needs a matching identity
        // branch there, or its clicks do nothing.
        textView_back_to_previous.setOnClickListener(this);
        textView_sign_up_action.setOnClickListener(this);
        textView_sign_in_action.setOnClickListener(this);
        textView_forgot_password.setOnClickListener(this);
        button_cancel.setOnClickListener(this);
        button_submit_request.setOnClickListener(this);
        textView_close_sign_up.setOnClickListener(this);
        textView_reminding_sign_up.setOnClickListener((this));
        button_crm_sign_in.setOnClickListener(this);
        button_signing_up.setOnClickListener(this);
        textView_back_action.setOnClickListener(this);
        imageView_more_menu.setOnClickListener(this);
        textView_view_more.setOnClickListener(this);
        textView_call_us.setOnClickListener(this);
        textView_email_us.setOnClickListener(this);
        textView_share_apps_url.setOnClickListener(this);
        button_cancel_in_menu.setOnClickListener(this);
        button_change_pass.setOnClickListener(this);
        button_logout.setOnClickListener(this);
        btn_crm_send_msg.setOnClickListener(this);
        btn_crm_message_list.setOnClickListener(this);
        btn_crm_cart_list.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        imageView_close.setOnClickListener(this);
        button_submit_enquiry.setOnClickListener(this);

        // Back or a touch outside the login sheet cancels it. Without a session the dashboard is
        // not usable, so cancelling leaves the screen: from a link the activity finishes, from the
        // main tab it goes back and clears crm_mode.
        dialog_crm_login.setOnCancelListener(dialogInterface -> {
            //So that can dismiss dialog if click outside the dialog
            dialogInterface.dismiss();
            if (!loadFromMainTab) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                UniversalVariable.crm_mode = 0;
            }
        });

        return v;
    }

    /**
     * set crm dashboard menu list
     */
    private void onSetMenuGridList(){
        // Clears any previous items so repeated status checks do not append a second copy of the
        // menu.
        if(cmAdapter != null && crm_menu_list.size() > 0){
            crm_menu_list.clear();
            cmAdapter.notifyDataSetChanged();
        }

        if(UniversalVariable.crm_order_menu_switch != null) {
            if(UniversalVariable.crm_order_menu_switch.equals("0")){
                //crm order is disabled, so keep only menu items 0 and 2 to 4
                for (int i =0; i < more_menu_array.length; i++){
                    if(i == 0 || (i >= 2 && i <= 4)) {
                        HashMap<String,String> map = new HashMap<>();
                        map.put("icon", more_menu_array[i]);
                        map.put("title",more_menu_string[i]);

                        crm_menu_list.add(map);
                    }
                }
                //show file list instead of cart list
                SpannableString ss_cart_btn_title = new SpannableString(getResources().getString(R.string.fa_download) +
                        "  " + getResources().getString(R.string.file_menu_title));
                ss_cart_btn_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.indigo_4A5CE3)), 0, 1, SPAN_EXCLUSIVE_EXCLUSIVE);
                ss_cart_btn_title.setSpan(new CustomTypefaceSpan("", typefaceFA), 0, 1, SPAN_EXCLUSIVE_EXCLUSIVE);
                btn_crm_cart_list.setText(ss_cart_btn_title);

            }else{
                //crm order enable, show all
                for(int i = 0; i < more_menu_array.length; i++) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("icon", more_menu_array[i]);
                    map.put("title", more_menu_string[i]);

                    crm_menu_list.add(map);
                }
                //set cart title
                SpannableString ss_cart_btn_title = new SpannableString(getResources().getString(R.string.fa_shopping_cart_new_ico) +
                        "  " + getResources().getString(R.string.carts_title));
                ss_cart_btn_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.indigo_4A5CE3)), 0, 1, SPAN_EXCLUSIVE_EXCLUSIVE);
                ss_cart_btn_title.setSpan(new RelativeSizeSpan(1.4f), 0, 1, SPAN_EXCLUSIVE_EXCLUSIVE);
                ss_cart_btn_title.setSpan(new CustomTypefaceSpan("", typefaceNewIco), 0, 1, SPAN_EXCLUSIVE_EXCLUSIVE);
                btn_crm_cart_list.setText(ss_cart_btn_title);
            }
        }

        // The first call attaches a new adapter and its click listener. Later calls only notify,
        // because the list reference is unchanged.
        if(cmAdapter != null) {
            cmAdapter.notifyDataSetChanged();
        }else{
            cmAdapter = new CRMMenuAdapter(context, crm_menu_list);
            recyclerView_list_product_menu.setAdapter(cmAdapter);

            cmAdapter.setOnItemClickListener(this);
        }
    }

    /**
     * Builds a fresh NoticeDialog for each message and passes it the title and text. Unlike
     * noticeDialogWithoutExit, no cancel action is registered on it here.
     */
    private void setMessageDialog(String command_notice, String message) {
        noticeDialog = new NoticeDialog(context);
        noticeDialog.onSetNoticeDialogTitle(command_notice, message);
    }
    /**
     * get the crm account status
     */
    private void getAccountStatus(SharedPreferences sp_crm_token, String dialog_alter_mode) {
        if (!sp_crm_token.getString(TAG_CRM_TOKEN, "").trim().isEmpty()) {
            new CRMStatusTask().execute("https://www.crm-portal.example/customer/native_api/v2/merchant/"
                    + UniversalVariable.company_id + "/crm/dashboard",UniversalVariable.android_device_id,
                    sp_crm_token.getString(TAG_CRM_TOKEN,""),dialog_alter_mode);
        } else {
            dialog_crm_login.show();
        }
    }

    @Override
    public void onClick(View view) {
        // Closing the login sheet from its back arrow exits the same way as cancelling it, because
        // the dashboard cannot work without a session.
        if(view == textView_back_to_previous){
            dialog_crm_login.dismiss();
            if (!loadFromMainTab) {//entering from url link
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else { //entering from menu
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                UniversalVariable.crm_mode = 0;
            }
        }else if(view == button_crm_sign_in){
            // The name is checked before the password, so only one field shows an error at a time.
            // Both values are trimmed before they are sent. Without a connection, only the
            // disconnected layout is shown and the sheet stays open.
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                if (editText_crm_name.getText().toString().trim().isEmpty()) {
                    editText_crm_name.setError(getResources().getString(R.string.username_no_fill_notice));
                } else if (editText_crm_password.getText().toString().trim().isEmpty()) {
                    editText_crm_password.setError(getResources().getString(R.string.password_no_fill_notice));
                } else {
                    new CRMSignInTask().execute("https://www.crm-portal.example/customer/native_api/v2/merchant/"
                            + UniversalVariable.company_id + "/crm/login",UniversalVariable.android_device_id,editText_crm_name.getText().
                            toString().trim(),editText_crm_password.getText().toString().trim());
                }
            } else {
                layout_disconnected.setVisibility(View.VISIBLE);
            }
        }else if(view == textView_sign_up_action || view == textView_reminding_sign_up){ //at both dialog
            dialog_crm_signUp.show();
        }else if(view == textView_forgot_password){
            dialog_password_forgot.show();
        }else if(view == button_cancel){ //dismiss forget password form
            dialog_password_forgot.dismiss();
        }else if(view == textView_close_sign_up){
            dialog_crm_signUp.dismiss();
        }else if(view == button_signing_up){ //press signup button
            // Company name and email are required and the email must pass EmailValidation.
            // Address, person in charge and contact may be blank; they are sent as empty strings.
            // Validation is checked before connectivity, so invalid input never reaches the
            // network check.
            if(!editText_com_name.getText().toString().trim().isEmpty() && !editText_com_email.getText().toString().trim().isEmpty()){
                if(emailCheck.onCheckEmailValid(editText_com_email.getText().toString().trim())){
                    if(CheckNetworkStatus.isNetworkAvailable(context)){
                        new CRMSignUpTask().execute("https://www.crm-portal.example/customer/native_api/v2/merchant/"
                                + UniversalVariable.company_id + "/crm/register",UniversalVariable.android_device_id,
                                editText_com_name.getText().toString().trim(),editText_com_address.getText().toString().trim(),
                                editText_com_email.getText().toString().trim(),editText_person_in_charge.getText().toString()
                                        .trim(),editText_com_contact_num.getText().toString().trim());
                    }else{
                        noticeDialogWithoutExit.onSetNoticeDialogTitle("Notice",
                                getResources().getString(R.string.check_connection));
                    }
                }else{
                    setMessageDialog(getResources().getString(R.string.notice_issue_title),
                            getResources().getString(R.string.email_in_no_valid_notice));
                }
            }else{
                setMessageDialog(getResources().getString(R.string.notice_issue_title),
                        "Please enter your company name and your email");
            }
        }else if(view == button_submit_request){ //button submit at forgot password page
            // A blank email only gets a field error. A filled but invalid email gets a notice
            // instead.
            if(editText_crm_email.getText().toString().trim().isEmpty()){
                editText_crm_email.setError(getResources().getString(R.string.fill_in_uncompleted_notice));
            }else{
                if(emailCheck.onCheckEmailValid(editText_crm_email.getText().toString().trim())){
                    if(CheckNetworkStatus.isNetworkAvailable(context)){
                        // The third argument, sent as "company_url", is entry 2 of
                        // UniversalVariable.host_list, so that list must have at least three
                        // entries here.
                        new CRMRequestPassTask().execute("https://www.crm-portal.example/customer/native_api/v2/merchant/"
                                + UniversalVariable.company_id + "/crm/resetPassword",UniversalVariable.android_device_id,
                                UniversalVariable.host_list.get(2).trim(),editText_crm_email.getText().toString().trim());
                    }else{
                        noticeDialogWithoutExit.onSetNoticeDialogTitle("Notice",
                                getResources().getString(R.string.check_connection));
                    }
                }else{
                    setMessageDialog(getResources().getString(R.string.notice_issue_title),
                            getResources().getString(R.string.email_in_no_valid_notice));
                }
            }
        }else if(view == textView_back_action){ //back page in main tab
            // The top-bar back arrow leaves the screen the same way as closing the login sheet.
            if (!loadFromMainTab) {//entering from url link
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else { //entering from menu
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                UniversalVariable.crm_mode = 0;
            }
        }else if (view == imageView_more_menu){
            dialog_crm_menu.show();
        } else if(view == textView_view_more){ //take to next activity to show all latest product
            // Passes the stored token as an extra. The request code REQUEST_CRM_NEXT_PAGE makes
            // the return go through onActivityResult, which may re-check the session.
            Intent intent_to_latest_product = new Intent(context, CRMAllProductList.class);
            intent_to_latest_product.putExtra("intent_crm_token", sp_crm_token.getString(TAG_CRM_TOKEN,""));
            startActivityForResult(intent_to_latest_product, REQUEST_CRM_NEXT_PAGE);
        }else if (view == textView_call_us || view == textView_email_us || view == button_change_pass){ //account info and change password page
            Intent intent_cpass = new Intent(context,CRMAccChangePass.class);
            intent_cpass.putExtra("crm_name", sp_crm_token.getString(TAG_COMPANY_NAME,""));
            intent_cpass.putExtra("crm_email", sp_crm_token.getString(TAG_EMAIL,""));
            intent_cpass.putExtra("crm_person_in_charge", sp_crm_token.getString(TAG_PERSON_IN_CHARGE,""));
            intent_cpass.putExtra("crm_mobile", sp_crm_token.getString(TAG_CONTACT,""));
            intent_cpass.putExtra("crm_address", sp_crm_token.getString(TAG_ADDRESS,""));
            startActivityForResult(intent_cpass, REQUEST_CRM_NEXT_PAGE);

            dialog_crm_menu.dismiss();
        } else if(view == textView_share_apps_url){
            // The relabelled log-out item logs out at once with no confirmation, unlike
            // button_logout, which asks through nwcDialog first.
            onSetLogOutAccount();
            dialog_crm_menu.dismiss();
        } else if(view == button_cancel_in_menu){
            dialog_crm_menu.dismiss();
        } else if(view == button_logout){
            nwcDialog.show();
        }else if(view == btn_crm_send_msg){
            // A new verification code is generated each time the sheet opens, so an old code
            // cannot be reused.
            dialog_crm_msg.show();
            onSetRandomVerifiedCode();
        }else if(view == btn_crm_message_list){
            startActivityForResult(new Intent(context,CRMMessagePageLoader.class),REQUEST_CRM_NEXT_PAGE);
        }else if(view == btn_crm_cart_list){
            // Reads crm_order_menu_switch without a null check; it holds a value once the menu has
            // been built. "0" opens the download page with the server's section name when known,
            // and any other value opens the cart.
            if(UniversalVariable.crm_order_menu_switch.equals("0")){
                //downloadable page
                Intent intent_download_page = new Intent(context,CRMDownloadPage.class);
                if(!download_list_title.trim().isEmpty()){
                    intent_download_page.putExtra("intent_crm_download_page_title",download_list_title);
                }
                startActivityForResult(intent_download_page,REQUEST_CRM_NEXT_PAGE);
            }else {
                startActivityForResult(new Intent(context, CRMCartList.class), REQUEST_CRM_NEXT_PAGE);
            }
        }else if(view == button_retry){
            getAccountStatus(sp_crm_token,"");
        } else if(view == imageView_close){
            dialog_crm_msg.dismiss();
        } else if(view == button_submit_enquiry){ //press submit in message dialog
            // Connectivity is checked first, then the six text fields, then the code. A wrong code
            // shows a notice and replaces the code with a new one, so the user must type the new
            // value. The typed code must match the shown text exactly, zeros included; for
            // example, "0042" must be entered as 0042.
            if(CheckNetworkStatus.isNetworkAvailable(context)){
                if(editText_contact_number.getText().toString().trim().isEmpty() || editText_email.getText().
                        toString().trim().isEmpty() || editText_enquiry.getText().toString().trim().isEmpty()
                        || editText_company_name.getText().toString().trim().isEmpty() || editText_name.getText().
                        toString().trim().isEmpty() || editText_subject.getText().toString().trim().isEmpty()){
                    noticeDialogWithoutExit.onSetNoticeDialogTitle("Notice",getResources().getString(R.string.fill_in_uncompleted_notice));
                }else{
                    if(!editText_verification_code.getText().toString().trim().equals(number_hint.getText().toString())){
                        noticeDialogWithoutExit.onSetNoticeDialogTitle("Notice",
                                "Verification Code is incorrect, please retry");
                        onSetRandomVerifiedCode();
                    }else {
                        // The argument order (URL, device id, token, contact, email, message,
                        // company, name, subject) must match the strings[] indexes that
                        // CRMEnquiryTask reads.
                        new CRMEnquiryTask().execute("https://www.crm-portal.example/customer/native_api/v2/merchant/"
                                + UniversalVariable.company_id + "/crm/enquiry", UniversalVariable.android_device_id,
                                sp_crm_token.getString(TAG_CRM_TOKEN, ""),
                                editText_contact_number.getText().toString().trim(), editText_email.getText().toString().trim(),
                                editText_enquiry.getText().toString().trim(), editText_company_name.getText().toString().trim(),
                                editText_name.getText().toString().trim(), editText_subject.getText().toString().trim());
                    }
                }
            }else{
                noticeDialogWithoutExit.onSetNoticeDialogTitle("Notice",
                        getResources().getString(R.string.check_connection));
            }
        }
    }

    //logout notice dialog, "No" button
    @Override
    public void actionButtonLeft() {
        nwcDialog.dismiss();
    }

    //logout notice dialog, "Yes" button
    @Override
    public void actionButtonRight() {
        // The confirmation is dismissed before the request starts. Preferences are cleared only if
        // CRMLogOutTask gets a success reply.
        nwcDialog.dismiss();
        onSetLogOutAccount();
    }

    @Override
    public void onCRMPreProItemClick(@NonNull View view, int position) {
        ImageView imageView_crm_product_preview = view.findViewById(R.id.imageView_crm_product_preview);
        TextView textView_crm_product_title = view.findViewById(R.id.textView_crm_product_title);
        TextView textView_crm_product_price = view.findViewById(R.id.textView_crm_product_price);

        Intent intent_product_details = new Intent(context,CRMProductDetails.class);
        intent_product_details.putExtra("intent_crm_pro_url",imageView_crm_product_preview.getContentDescription().toString());
        intent_product_details.putExtra("intent_crm_pro_title", textView_crm_product_title.getText().toString());
        intent_product_details.putExtra("intent_crm_pro_price", textView_crm_product_price.getText().toString());
        intent_product_details.putExtra("intent_crm_pro_desc", textView_crm_product_price.getContentDescription().toString());
        intent_product_details.putExtra("intent_crm_pro_cat", textView_crm_product_title.getContentDescription().toString());
        intent_product_details.putExtra("intent_crm_pro_id", textView_crm_product_title.getTag().toString());
        intent_product_details.putExtra("intent_crm_pro_thumbnail",imageView_crm_product_preview.getTag().toString());

        startActivityForResult(intent_product_details, REQUEST_CRM_NEXT_PAGE);
    }

    @Override
    public void onCRMMenuItemClick(View view, int position) {
        TextView textView_icon_menu = view.findViewById(R.id.textView_icon_menu);

        //product
        if(textView_icon_menu.getText().toString().equals(getResources().getStringArray(R.array.crm_menu_array)[0])){
            Intent intent_cat_product_grid_list = new Intent(context,CRMProductAlbumLoader.class);
            intent_cat_product_grid_list.putExtra("intent_crm_token",sp_crm_token.getString(TAG_CRM_TOKEN,""));
            startActivityForResult(intent_cat_product_grid_list,REQUEST_CRM_NEXT_PAGE);

            //order
        }else if(textView_icon_menu.getText().toString().equals(getResources().getStringArray(R.array.crm_menu_array)[1])){
            startActivityForResult(new Intent(context,CRMOrderList.class),REQUEST_CRM_NEXT_PAGE);

            //all product
        }else if(textView_icon_menu.getText().toString().equals(getResources().getStringArray(R.array.crm_menu_array)[2])
        || textView_icon_menu.getText().toString().equals("All "+product_list_title)){
            Intent intent_to_latest_product2 = new Intent(context, CRMAllProductList.class);
            intent_to_latest_product2.putExtra("intent_crm_token",sp_crm_token.getString(TAG_CRM_TOKEN,""));
            if(!product_list_title.trim().isEmpty()){
                intent_to_latest_product2.putExtra("intent_crm_based_album_title", "All "+product_list_title);
            }
            startActivityForResult(intent_to_latest_product2, REQUEST_CRM_NEXT_PAGE);

            //search
        }else if(textView_icon_menu.getText().toString().equals(getResources().getStringArray(R.array.crm_menu_array)[3])){
            startActivityForResult(new Intent(context,CRMProSearchList.class),REQUEST_CRM_NEXT_PAGE);

            //news
        }else if(textView_icon_menu.getText().toString().equals(getResources().getStringArray(R.array.crm_menu_array)[4])
        || textView_icon_menu.getText().toString().equals(news_list_title)){
            Intent intent_latest_news_intent_2 = new Intent(context,IntentFragActivity.class);
            intent_latest_news_intent_2.putExtra("data_type", "latest_news_intent_2");
            intent_latest_news_intent_2.putExtra("crm_news", "1");
            if(!news_list_title.trim().isEmpty()){
                intent_latest_news_intent_2.putExtra("news_title_intent_2",news_list_title);
            }
            startActivityForResult(intent_latest_news_intent_2,REQUEST_CRM_NEXT_PAGE);

            //downloadable page
        }else if(textView_icon_menu.getText().toString().equals(getResources().getStringArray(R.array.crm_menu_array)[5])
        || textView_icon_menu.getText().toString().equals(download_list_title)){
            Intent intent_download_page = new Intent(context,CRMDownloadPage.class);
            if(!download_list_title.trim().isEmpty()){
                intent_download_page.putExtra("intent_crm_download_page_title",download_list_title);
            }
            startActivityForResult(intent_download_page,REQUEST_CRM_NEXT_PAGE);
        }
    }

    @Override
    public void onCancelHandleListener() {
        //dismiss the notice dialog
        if(noticeDialogWithoutExit.isShowing()){
            noticeDialogWithoutExit.dismiss();
        }
    }

    /**
     * This is listener of item in latest pro list
     * @param adapter           refer to this adapter
     */
    private void onSetAdapterClickAction(CRMProductPreviewAdapter adapter){
        adapter.setOnItemClickListener(this);
    }

    /**
     * set the latest data based on response data to shared preference and also refresh value in the screen
     * @param jsonObject        it should be contain logged in values from response data
     */
    private void setLatestDataInLocal(JSONObject jsonObject){
        // Copies the profile fields from a reply's "data" object into preferences under the same
        // names, then refreshes the greeting and company lines from preferences. A missing field
        // throws before apply, so nothing is written and the screen keeps its old text. The token
        // is replaced only when the reply carries "token", so status replies without one keep the
        // existing session.
        SharedPreferences.Editor editor = sp_crm_token.edit();
        try {
            editor.putString("username", jsonObject.getString("username"));
            editor.putString(TAG_ADDRESS,jsonObject.getString(TAG_ADDRESS));
            editor.putString(TAG_EMAIL,jsonObject.getString(TAG_EMAIL));
            editor.putString(TAG_PERSON_IN_CHARGE,jsonObject.getString(TAG_PERSON_IN_CHARGE));
            editor.putString(TAG_CONTACT,jsonObject.getString(TAG_CONTACT));
            editor.putString(TAG_COMPANY_NAME,jsonObject.getString(TAG_COMPANY_NAME));

            if(jsonObject.has("token")){
                editor.putString(TAG_CRM_TOKEN, jsonObject.getString("token"));
            }
            // apply updates the in-memory preferences at once, so the reads just below already see
            // the new values even though the disk write runs later.
            editor.apply();

            //set the value to the screen
            textView_welcome_user.setText(String.format(getResources().getString(R.string.dashboard_greeting_text),
                    sp_crm_token.getString("username","")));
            textView_com_full_title.setText(sp_crm_token.getString(TAG_COMPANY_NAME, ""));
            textView_com_full_email.setText(sp_crm_token.getString(TAG_EMAIL, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the typed code and shows a new four-digit code. nextInt(9999) returns 0 to 9998, and
     * %04d pads it, so 7 shows as "0007".
     */
    private void onSetRandomVerifiedCode(){
        editText_verification_code.setText("");
        String numberHint = String.format("%04d", random.nextInt(9999));
        number_hint.setText(numberHint);
    }

    /**
     * get the latest product list and setup the adapter for recycler view
     */
    private void onSetPreviewProductList(){
        // Without a connection the preview is not requested: the disconnected layout and a notice
        // appear, and the empty-list text is hidden.
        if(CheckNetworkStatus.isNetworkAvailable(context)){
            new CRMProductPreviewTask().execute("https://www.crm-portal.example/customer/native_api/v2/merchant/"
                    + UniversalVariable.company_id + "/crm/getLatestProduct",UniversalVariable.android_device_id,
                    sp_crm_token.getString(TAG_CRM_TOKEN,""));
        }else{
            layout_disconnected.setVisibility(View.VISIBLE);
            no_preview_list_text.setVisibility(View.GONE);
            noticeDialogWithoutExit.onSetNoticeDialogTitle("Notice",
                    getResources().getString(R.string.check_connection));
        }
    }

    /**
     * make user to logged out
     */
    private void onSetLogOutAccount(){
        // Sends the stored token to the logout endpoint. The local session is only cleared inside
        // CRMLogOutTask after the server confirms.
        if(CheckNetworkStatus.isNetworkAvailable(context)){
            new CRMLogOutTask().execute("https://www.crm-portal.example/customer/native_api/v2/merchant/"
                    + UniversalVariable.company_id + "/crm/logout",UniversalVariable.android_device_id,
                    sp_crm_token.getString(TAG_CRM_TOKEN,""));
        }else{
            noticeDialogWithoutExit.onSetNoticeDialogTitle("Notice",
                    getResources().getString(R.string.check_connection));
        }
    }

    /**
     * It will automatically refresh data if return from other page
     * @param requestCode           request code data
     * @param resultCode            result code data
     * @param data                  get data from other page
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every activity result. The menu list is cleared first and rebuilt only when a
        // new status reply arrives, so without a connection the grid stays empty after returning.
        super.onActivityResult(requestCode, resultCode, data);

        if(cmAdapter != null && crm_menu_list.size() > 0){
            crm_menu_list.clear();
            cmAdapter.notifyDataSetChanged();
        }

        if(requestCode == REQUEST_CRM_NEXT_PAGE){
            // These result codes mean the child screen ended normally, was cancelled, or found the
            // token invalid. A new status check either refreshes the dashboard or reopens the
            // login sheet.
            if(resultCode == CRM_RETURN_TOKEN_FAILED || resultCode == Activity.RESULT_CANCELED ||
                    resultCode == CRM_RETURN_CANCELLED || resultCode == RETURN_FROM_PAYPAL){
                //refresh the account status
                if(CheckNetworkStatus.isNetworkAvailable(context)){
                    getAccountStatus(sp_crm_token,"");
                }
            }else if(resultCode == CRM_RETURN_CHANGE_PASS_SUCCESSFUL){
                //re-check the account status after the password change
                if(CheckNetworkStatus.isNetworkAvailable(context)){
                    // Mode "1" makes a token rejected after a password change show a request to
                    // log in with the new password, instead of the server's message.
                    getAccountStatus(sp_crm_token,"1");
                }
            }else if(resultCode == REQUEST_CRM_GO_TO_ORDER_LIST){
                // The order list is opened with the same request code, so its own return is
                // handled by this method again.
                startActivityForResult(new Intent(context,CRMOrderList.class),REQUEST_CRM_NEXT_PAGE);
            }
        }
    }

    /**
     * get the product item
     */
    private class CRMProductPreviewTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_pro_preview_load.setVisibility(View.VISIBLE);
            if (layout_disconnected.getVisibility() == View.VISIBLE) {
                layout_disconnected.setVisibility(View.GONE);
            }

            //clear the list
            if (crmppAdapter != null && crm_product_preview_list.size() > 0) {
                crm_product_preview_list.clear();
                crmppAdapter.notifyDataSetChanged();
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                MCrypt mCrypt = new MCrypt();
                String data = URLEncoder.encode("payload", "UTF-8") + "=" +
                        URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt(ENCRYPT_KEY)), "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(strings[1], "UTF-8");
                data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(strings[2], "UTF-8");

                URL url = new URL(strings[0]);
                URLConnection conn = url.openConnection();

                // Connect and read each give up after 15 seconds. The resulting exception comes
                // back as the "Exception: ..." string handled in onPostExecute.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                // Enabling output makes an HTTP URLConnection send the body as a POST.
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                // Reading the input stream completes the exchange. Lines are joined without
                // separators, so a multi-line JSON reply is still parsed as one string.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }

                // A body that is exactly the text "null" is treated as empty, so it takes the
                // data-empty branch instead of failing JSON parsing.
                return sb.toString().equals("null") ? "" : sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including timeouts and HTTP error responses, becomes a string
                // starting with "Exception", which onPostExecute tests with startsWith.
                return "Exception: " + e.getMessage();
            }
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("latest_pro",result);

            progressBar_pro_preview_load.setVisibility(View.GONE);
            imageView_loader.setVisibility(View.GONE);
            layout_crm_account.setVisibility(View.VISIBLE);

            if (result.trim().isEmpty()) {
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if(result.startsWith("Exception")) {
                //request failed
                Toast.makeText(context,context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                layout_disconnected.setVisibility(View.VISIBLE);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // "data" is read as an array before "status" is checked. A reply whose "data"
                    // is not an array therefore goes to the JSONException toast rather than "No
                    // Products".
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    if (jsonObject.getString("status").equals("1")) {
                        if (layout_crm_account.getVisibility() == View.GONE) {
                            layout_crm_account.setVisibility(View.VISIBLE);
                        }

                        //if there have no data in the result array under data field
                        if (jsonArray.length() > 0) {
                            if (no_preview_list_text.getVisibility() == View.VISIBLE) {
                                no_preview_list_text.setVisibility(View.GONE);
                            }
                            if (recyclerView_list_crm_hot_products.getVisibility() == View.GONE) {
                                recyclerView_list_crm_hot_products.setVisibility(View.VISIBLE);
                            }

                            // Each product must carry all nine string fields. A missing key throws
                            // and ends the loop, and the catch shows the data-exception toast.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject productJson = jsonArray.getJSONObject(i);

                                HashMap<String, String> map = new HashMap<>();
                                map.put("title", productJson.getString("title"));
                                map.put("currency", productJson.getString("currency"));
                                map.put("price", productJson.getString("price"));
                                map.put("thumbnail", productJson.getString("thumbnail"));
                                map.put("id", productJson.getString("id"));
                                map.put("details", productJson.getString("details"));
                                map.put("image", productJson.getString("image"));
                                map.put("category", productJson.getString("category"));
                                map.put("subcategory", productJson.getString("subcategory"));

                                crm_product_preview_list.add(map);
                            }

                            // The adapter is created and wired to onCRMPreProItemClick on the
                            // first non-empty reply. Later replies refill the same list and
                            // notify.
                            if (crmppAdapter != null) {
                                crmppAdapter.notifyDataSetChanged();
                            } else {
                                crmppAdapter = new CRMProductPreviewAdapter(context, crm_product_preview_list);
                                recyclerView_list_crm_hot_products.setAdapter(crmppAdapter);
                                onSetAdapterClickAction(crmppAdapter);
                            }
                        } else {
                            //show no record
                            no_preview_list_text.setVisibility(View.VISIBLE);
                            recyclerView_list_crm_hot_products.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(context, "No Products", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * make log out action if click the log out
     */
    private class CRMLogOutTask extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            // Logout shows no progress indicator; feedback comes only through onPostExecute.
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                MCrypt mCrypt = new MCrypt();
                String data = URLEncoder.encode("payload","UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt(ENCRYPT_KEY)), "UTF-8");
                data += "&"+URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(strings[1],"UTF-8");
                data += "&"+URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(strings[2],"UTF-8");

                URL url = new URL(strings[0]);
                URLConnection conn= url.openConnection();

                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write( data );
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // Read Server Response
                while((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line);
                }

                return sb.toString().equals("null") ? "" : sb.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("log_out_string",s);

            if (s.trim().isEmpty()) {
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if(s.startsWith("Exception")) {
                Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                layout_disconnected.setVisibility(View.VISIBLE);
            }else{
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // "data" must be a JSON object here, or parsing fails before the status is
                    // read.
                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    if (jsonObject.getString("status").equals("1")) {
                        //hide the dashboard
                        layout_crm_account.setVisibility(View.GONE);
                        //set image loader to visible
                        imageView_loader.setVisibility(View.VISIBLE);
                        //clear shared preference data
                        sp_crm_token.edit().clear().apply();

                        dialog_crm_login.show(); //show bottom sheet log in

                    } else {
                        Toast.makeText(context, jsonData.getString(TAG_MSG), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * request a password reset email
     */
    private class CRMRequestPassTask extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_loading_post_forgot_pass.setVisibility(View.VISIBLE);
            button_submit_request.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                MCrypt mCrypt = new MCrypt();
                String data = URLEncoder.encode("payload","UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt(ENCRYPT_KEY)), "UTF-8");
                data += "&"+URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(strings[1],"UTF-8");
                data += "&"+URLEncoder.encode("company_url", "UTF-8") + "=" + URLEncoder.encode(strings[2],"UTF-8");
                data += "&"+ URLEncoder.encode("email_address","UTF-8") + "=" + URLEncoder.encode(strings[3],"UTF-8");

                URL url = new URL(strings[0]);
                URLConnection conn= url.openConnection();

                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write( data );
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // Read Server Response
                while((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line);
                }

                return sb.toString().equals("null") ? "" : sb.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("forget_pass_request",s);
            progressBar_loading_post_forgot_pass.setVisibility(View.GONE);
            button_submit_request.setEnabled(true);
            if (s.trim().isEmpty()) {
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if(s.startsWith("Exception")) {
                Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                layout_disconnected.setVisibility(View.VISIBLE);
            }else{
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    if (jsonObject.getString("status").equals("1")) {
                        setMessageDialog(context.getResources().getString(R.string.logout_success_title),
                                context.getResources().getString(R.string.verify_email_ok));
                        dialog_password_forgot.dismiss();

                    } else {
                        Toast.makeText(context, jsonData.getString(TAG_MSG), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * do sign up task when press sign up
     */
    private class CRMSignUpTask extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_loading_post_sign_up.setVisibility(View.VISIBLE);
            button_signing_up.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                MCrypt mCrypt = new MCrypt();
                String data = URLEncoder.encode("payload","UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt(ENCRYPT_KEY)), "UTF-8");
                data += "&"+URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(strings[1],"UTF-8");
                data += "&"+ URLEncoder.encode("company_name", "UTF-8") + "=" + URLEncoder.encode(strings[2], "UTF-8");
                data += "&"+ URLEncoder.encode("address","UTF-8") + "=" + URLEncoder.encode(strings[3],"UTF-8");
                data += "&"+ URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(strings[4],"UTF-8");
                data += "&"+ URLEncoder.encode("person_in_charge", "UTF-8") + "=" + URLEncoder.encode(strings[5], "UTF-8");
                data += "&"+ URLEncoder.encode("contact", "UTF-8") + "=" + URLEncoder.encode(strings[6], "UTF-8");

                URL url = new URL(strings[0]);
                URLConnection conn= url.openConnection();

                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write( data );
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // Read Server Response
                while((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line);
                }

                return sb.toString().equals("null") ? "" : sb.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("crm_sign_up",s);
            progressBar_loading_post_sign_up.setVisibility(View.GONE);
            button_signing_up.setEnabled(true);
            imageView_loader.setVisibility(View.GONE);
            layout_crm_account.setVisibility(View.VISIBLE);
            if (s.trim().isEmpty()) {
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if(s.startsWith("Exception")) {
                Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                layout_disconnected.setVisibility(View.VISIBLE);
            }else{
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    if (jsonObject.getString("status").equals("1")) {
                        // Before API 24 (N) only the one-argument Html.fromHtml exists. From 24
                        // on, the flagged form with FROM_HTML_MODE_LEGACY is used.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            setMessageDialog("Registration Successful",
                                    Html.fromHtml(jsonData.getString(TAG_MSG)).toString());
                        }else{
                            setMessageDialog("Registration Successful",
                                    Html.fromHtml(jsonData.getString(TAG_MSG),Html.FROM_HTML_MODE_LEGACY).toString());
                        }

                        //cancel dialog sign up dialog
                        dialog_crm_signUp.dismiss();
                    } else {
                        Toast.makeText(context, jsonData.getString(TAG_MSG), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * sign in with the entered credentials
     */
    private class CRMSignInTask extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            imageView_loader.setVisibility(View.VISIBLE);
            if(layout_disconnected.getVisibility() == View.VISIBLE){
                layout_disconnected.setVisibility(View.GONE);
            }
            progressBar_loading_post_sign_in.setVisibility(View.VISIBLE);
            button_crm_sign_in.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                MCrypt mCrypt = new MCrypt();
                String data = URLEncoder.encode("payload","UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt(ENCRYPT_KEY)), "UTF-8");
                data += "&"+URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(strings[1],"UTF-8");
                data += "&"+ URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(strings[2], "UTF-8");
                data += "&"+ URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(strings[3], "UTF-8");

                URL url = new URL(strings[0]);
                URLConnection conn= url.openConnection();

                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write( data );
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // Read Server Response
                while((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line);
                }

                return sb.toString().equals("null") ? "" : sb.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar_loading_post_sign_in.setVisibility(View.GONE);
            button_crm_sign_in.setEnabled(true);
            imageView_loader.setVisibility(View.GONE);
            layout_crm_account.setVisibility(View.VISIBLE);
            if (s.trim().isEmpty()) {
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if(s.startsWith("Exception")) {
                Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                layout_disconnected.setVisibility(View.VISIBLE);
            }else{
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    if (jsonObject.getString("status").equals("1")) {
                        setLatestDataInLocal(jsonData);
                        dialog_crm_login.dismiss();

                        if(layout_crm_account.getVisibility() == View.GONE){
                            layout_crm_account.setVisibility(View.VISIBLE);
                        }
                        onRunMainTask(); //run task

                    } else {
                        Toast.makeText(context, jsonData.getString(TAG_MSG), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * get the crm account status and dashboard data
     */
    private class CRMStatusTask extends AsyncTask<String,Void,String> {
        /**
         * getAccountStatus always passes a fourth argument, which doInBackground copies here. It
         * is empty for a normal check and "1" after a password change.
         */
        private String dialog_alter_mode = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            imageView_loader.setVisibility(View.VISIBLE); //set visible the loader
            if(layout_disconnected.getVisibility() == View.VISIBLE){
                layout_disconnected.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                MCrypt mCrypt = new MCrypt();
                String data = URLEncoder.encode("payload","UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt(ENCRYPT_KEY)), "UTF-8");
                data += "&"+URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(strings[1],"UTF-8");
                data += "&"+URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(strings[2],"UTF-8");
                if(strings.length > 3) {
                    dialog_alter_mode = strings[3]; //change password
                }

                URL url = new URL(strings[0]);
                URLConnection conn= url.openConnection();

                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write( data );
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // Read Server Response
                while((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line);
                }

                return sb.toString().equals("null") ? "" : sb.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            imageView_loader.setVisibility(View.GONE);

            if (s.trim().isEmpty()) {
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if(s.startsWith("Exception")) {
                Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                layout_disconnected.setVisibility(View.VISIBLE);
            }else{
                onSetMenuGridList(); //exec this grid first
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    if (jsonObject.getString("status").equals("1")) {
                        //put latest data into shared preference
                        setLatestDataInLocal(jsonData);
                        layout_crm_account.setVisibility(View.VISIBLE);

                        //set the latest product
                        onSetPreviewProductList();

                        //set cart quantity now
                        if(UniversalVariable.crm_order_menu_switch.equals("0")){
                            //crm order is disabled, cannot show cart quantity now
                            textView_cart_quantity_now.setVisibility(View.GONE);
                        }else{
                            //cart list is enable
                            int mQuantity;
                            // A numeric string such as "12" shows as 12, and "0" hides the badge.
                            // The literal "999+" maps to 1000, takes the over-999 branch and is
                            // shown with a plus appended.
                            if(jsonData.getString("total_item").equals("999+")){
                                mQuantity = 1000; //over 999 is shown with a plus sign
                            }else{
                                mQuantity = Integer.parseInt(jsonData.getString("total_item"));
                            }

                            if(mQuantity <= 0){
                                textView_cart_quantity_now.setVisibility(View.GONE);
                            }else{
                                textView_cart_quantity_now.setVisibility(View.VISIBLE);

                                if(mQuantity > 999){
                                    textView_cart_quantity_now.setText(mQuantity+"+");
                                }else{
                                    textView_cart_quantity_now.setText(String.valueOf(mQuantity));
                                }
                            }
                        }

                        //update global payment method if got change
                        JSONArray mPaymentMethodArray = jsonData.getJSONArray("payment_method");
                        // The global payment list is emptied and refilled with the reply's entries
                        // in order, so methods removed on the server disappear locally.
                        if(UniversalVariable.payment_method != null){
                            if(UniversalVariable.payment_method.size() > 0){
                                UniversalVariable.payment_method.clear();
                            }
                        }
                        for(int i = 0; i < mPaymentMethodArray.length(); i++) {
                            String payment_method = mPaymentMethodArray.get(i).toString();
                            UniversalVariable.payment_method.add(payment_method);
                        }
                        // These names feed the menu title updates below, the "Latest" heading, the
                        // click matching in onCRMMenuItemClick and the title extras for child
                        // screens.
                        product_list_title = jsonData.getString("product_name");
                        download_list_title = jsonData.getString("download_name");
                        news_list_title = jsonData.getString("news_name");

                        //set latest payment desc
                        JSONArray mDescArray = jsonData.getJSONArray("payment_desc");
                        // Only entry 1 of "payment_desc" is used, so the array needs at least two
                        // entries. Its HTML is reduced to plain text before being stored globally.
                        String mDesc = "";
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            mDesc += Html.fromHtml(mDescArray.getString(1),Html.FROM_HTML_MODE_LEGACY).toString();
                        }else{
                            mDesc += Html.fromHtml(mDescArray.getString(1)).toString();
                        }
                        UniversalVariable.online_banking_desc = mDesc;

                        // Later screens read the payment link and user id from UniversalVariable
                        // after every successful status check.
                        UniversalVariable.crm_paypayl_url = jsonData.getString("paypal_link");
                        UniversalVariable.crm_user_id = jsonData.getString(TAG_CRM_USER_ID);

                        // Titles are updated by position in the filtered list. With four items,
                        // positions 1 and 3 hold all-products and news. With six, positions 2, 4
                        // and 5 hold all-products, news and downloads. For example, product_name
                        // "Parts" makes position 1 or 2 read "All Parts".
                        if(cmAdapter != null) {
                            //mean no order_list_menu
                            if(crm_menu_list.size() <= 4){ //remove 2 extra menu
                                cmAdapter.onUpdateMenuTitle(1, "All "+product_list_title);
                                cmAdapter.onUpdateMenuTitle(3,news_list_title);
                            }else{
                                cmAdapter.onUpdateMenuTitle(2, "All "+product_list_title);
                                cmAdapter.onUpdateMenuTitle(4,news_list_title);
                                cmAdapter.onUpdateMenuTitle(5,download_list_title);
                            }
                        }
                        //update latest pro title
                        textView_latest_pro_title.setText("Latest "+product_list_title);
                    } else {
                        // A rejected token ends the session locally: the login sheet opens,
                        // preferences are cleared and the dashboard is hidden. The message then
                        // depends on whether this check followed a password change.
                        dialog_crm_login.show();
                        sp_crm_token.edit().clear().apply();
                        layout_crm_account.setVisibility(View.GONE);

                        if(!dialog_alter_mode.trim().isEmpty()){ //Please fill in the newly changed password valid notice
                            setMessageDialog(context.getResources().getString(R.string.other_result_type_notice_text),
                                    "Please login again with the newly changed password");
                        }else{
                            setMessageDialog(context.getResources().getString(R.string.other_result_type_notice_text),
                                    jsonData.getString(TAG_MSG));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * send the enquiry form
     */
    private class CRMEnquiryTask extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_loading_post_enquiry_form.setVisibility(View.VISIBLE);
            button_submit_enquiry.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                MCrypt mCrypt = new MCrypt();
                String data = URLEncoder.encode("payload","UTF-8") + "=" +
                        URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt(ENCRYPT_KEY)), "UTF-8");
                data += "&"+ URLEncoder.encode("device_id", "UTF-8") + "=" +
                        URLEncoder.encode(strings[1], "UTF-8");
                data += "&"+ URLEncoder.encode("token" ,"UTF-8") + "=" +
                        URLEncoder.encode(strings[2], "UTF-8");
                data += "&"+ URLEncoder.encode("contact_no" ,"UTF-8") + "=" +
                        URLEncoder.encode(strings[3], "UTF-8");
                data += "&"+ URLEncoder.encode("email", "UTF-8") + "=" +
                        URLEncoder.encode(strings[4], "UTF-8");
                data += "&"+ URLEncoder.encode("message", "UTF-8") + "=" +
                        URLEncoder.encode(strings[5], "UTF-8");
                data += "&"+ URLEncoder.encode("company_name", "UTF-8") + "=" +
                        URLEncoder.encode(strings[6], "UTF-8");
                data += "&"+ URLEncoder.encode("name", "UTF-8") + "=" +
                        URLEncoder.encode(strings[7], "UTF-8");
                data += "&"+ URLEncoder.encode("subject", "UTF-8") + "=" +
                        URLEncoder.encode(strings[8], "UTF-8");

                URL url = new URL(strings[0]);
                URLConnection conn = url.openConnection();

                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write( data );
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // Read Server Response
                while((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line);
                }

                return sb.toString().equals("null") ? "" : sb.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressBar_loading_post_enquiry_form.setVisibility(View.GONE);
            button_submit_enquiry.setEnabled(true);

            if (result.trim().isEmpty()) {
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if(result.startsWith("Exception")) {
                Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }else{
                Log.i("enquiry",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.getString("status").equals("1")) {
                        //all dismiss
                        editText_contact_number.setText("");
                        editText_email.setText("");
                        editText_name.setText("");
                        editText_enquiry.setText("");
                        editText_subject.setText("");

                        Toast.makeText(context, "Sent Successfully", Toast.LENGTH_SHORT).show();

                        dialog_crm_msg.dismiss(); //dismiss dialog
                    }else{
                        Toast.makeText(context, jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
            onSetRandomVerifiedCode(); //reset for another time
        }
    }

    /**
     * do dismiss bottom sheet when certain action is done
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_COLLAPSED:
                    break;
                case BottomSheetBehavior.STATE_EXPANDED:
                    break;
                case BottomSheetBehavior.STATE_HIDDEN:
                    if (dialog_crm_signUp.isShowing()) {
                        dialog_crm_signUp.dismiss();

                    } else if (dialog_crm_login.isShowing()) {
                        dialog_crm_login.dismiss();
                        if (!loadFromMainTab) {
                            //from url link, when click the back
                            if(getActivity() != null) {
                                getActivity().finish();
                            }
                        } else {
                            //from menu
                            if(getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                            UniversalVariable.crm_mode = 0;
                        }
                    } else if (dialog_crm_menu.isShowing()) {
                        dialog_crm_menu.dismiss();
                    } else if(dialog_crm_msg.isShowing()){
                        dialog_crm_msg.dismiss();
                    }
                    break;
                case BottomSheetBehavior.STATE_DRAGGING:
                    break;
                case BottomSheetBehavior.STATE_SETTLING:
                    break;
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };
}
