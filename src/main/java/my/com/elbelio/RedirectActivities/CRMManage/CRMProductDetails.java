/*
 * Shows one product's details from intent extras and lets the user add it to a server-side cart,
 * go straight to checkout with it, or send an enquiry, depending on a global menu switch and on
 * the price text. onCreate binds the page and two bottom-sheet dialogs, one for quantity and cart
 * and one for the enquiry form, then starts CRMMoreImagesTask. That task posts to the sub-images
 * endpoint and fills two shared lists: list_sub_images feeds the slider adapter and
 * all_slider_img_list feeds the full-screen viewer. When sub images come back,
 * ProcessAndGetImagesTask sizes the slider from its first image; otherwise SingleImageProcessTask
 * sizes the single image view, each scaling the height to the screen width. The network tasks
 * share one pattern: a form-encoded POST with an MCrypt payload, device id and token, whose result
 * is an empty string, an "Exception:" string or JSON with a "status" field.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import my.com.elbelio.Helper.AutoScrollViewPager;
import my.com.elbelio.Helper.CheckNetworkStatus;
import my.com.elbelio.Helper.CustomTypefaceSpan;
import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.Helper.ImageDialogViewHelper.ImageDialogViewHelper;
import my.com.elbelio.Helper.ImageDialogViewHelper.Objects.Image;
import my.com.elbelio.Helper.MCrypt;
import my.com.elbelio.MainActivity;
import my.com.elbelio.PublicClassCall.ActivityRequestCode;
import my.com.elbelio.PublicClassCall.CustomEditText;
import my.com.elbelio.PublicClassCall.NoticeDialog;
import my.com.elbelio.PublicClassCall.NoticeWithChoicesDialog;
import my.com.elbelio.PublicClassCall.RoundedTransformation;
import my.com.elbelio.PublicClassCall.SavedCRMData;
import my.com.elbelio.PublicClassCall.Utils;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter.CRMSubImagesAdapter;
import my.com.elbelio.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, long clicks, the quantity field's back key and text
 * changes, pager page changes and both notice dialogs, so onClick and the other callbacks tell
 * their sources apart by comparing the view or dialog reference.
 */
public class CRMProductDetails extends AppCompatActivity implements View.OnClickListener ,
        NoticeWithChoicesDialog.onSetButtonClickAction, View.OnLongClickListener,
        CustomEditText.onSetBackAction, ViewPager.OnPageChangeListener, TextWatcher, NoticeDialog.onSetCancelAction{

    ScrollView scroll_view_crm_details;

    ImageView imageView_crm_pro_url;
    TextView textView_crm_add_to_cart, textView_crm_pro_full_name, textView_crm_pro_price_each,
            textView_crm_pro_category_title, textView_crm_pro_detail_title, textView_crm_pro_detail,
            textView_back_to_main, textView_crm_view_pro_download,textView_finalize_cart, textView_add_to_cart,
            textView_send_crm_message;

    //modal bottom
    BottomSheetDialog dialog_crm_msg;
    View bottomViewCrmMsg;
    TextView textView_quit, textView_crm_pro_full_title, textView_crm_pro_price, textView_send_main_title, textView_subject_title, number_hint;
    AppCompatTextView textView_minus_quantity, textView_add_quantity,textView_finalize_cart_in_dialog, textView_add_to_cart_in_dialog;
    CustomEditText editText_quantity_input;
    EditText editText_name,editText_company_name, editText_email, editText_contact_number, editText_enquiry,
            editText_verification_code, editText_subject;
    Button button_submit_enquiry;

    ImageView imageView_crm_pro_preview, imageView_close;
    /**
     * These hold the product data read from the intent extras in onCreate; they start as empty
     * strings only until the bundle values replace them.
     */
    String pro_image_url = "", pro_title = "", pro_price = "", pro_desc ="", pro_cat_name ="", pro_thumbnail= "";
    /**
     * Last quantity parsed from the quantity field or set by the plus and minus buttons; the
     * buttons keep it within 1 to 9999.
     */
    int quantity_value = 1;
    /**
     * Random number behind the enquiry check; submission compares the user's input with the
     * zero-padded text shown in number_hint, not with this int.
     */
    int verified_code = 0;

    RelativeLayout layout_images_slider, layout_disconnected;
    AutoScrollViewPager scroll_view_pager;
    TextView textView_slider_indicator;

    /**
     * Slider rows, each a map with "image" and "title" keys; row 0 is the main product image and
     * the server's sub images follow it.
     */
    ArrayList<HashMap<String, String>> list_sub_images;

    CRMSubImagesAdapter csAdapter;

    //check token
    String token_string;
    /**
     * Local store for the CRM token, email address and contact number; the token is read once into
     * token_string for page loading and the cart, and read again for each enquiry.
     */
    SavedCRMData scData;

    //modal bottom
    BottomSheetBehavior bsBehavior, bsb_messaging;
    /**
     * Quantity and cart bottom sheet; it is shown with either the add-to-cart or the finalize
     * button visible, depending on which page button opened it.
     */
    BottomSheetDialog dialog;
    View bottomSheetView;

    /**
     * Image list handed to the full-screen viewer, with the main image first and then one entry
     * per sub image in server order.
     */
    List<Image> all_slider_img_list;
    NoticeDialog noticeDialog;

    Bundle bundle;
    ActivityRequestCode arc;
    /**
     * Success dialog shown after the server accepts an add-to-cart; its left button only dismisses
     * it and its right button opens the cart list.
     */
    NoticeWithChoicesDialog noticeBuyItems;
    ProgressBar progressBar_loading_post_add_to_shop, progressBar_loading_post_enquiry_form;

    Button button_retry;
    Typeface typefaceNewIF, typefaceIF, typefaceFA;

    String pro_id;

    /**
     * Extra keys that the starting screen must use; onCreate reads every one of them, and the
     * download page is sent the same "intent_crm_pro_id" key.
     */
    public static final String
            INTENT_CRM_PRO_ID = "intent_crm_pro_id",
            INTENT_CRM_PRO_IMAGE_URL = "intent_crm_pro_url",
            INTENT_CRM_PRO_TITLE = "intent_crm_pro_title",
            INTENT_CRM_PRO_PRICE = "intent_crm_pro_price",
            INTENT_CRM_PRO_DESC = "intent_crm_pro_desc",
            INTENT_CRM_PRO_CAT = "intent_crm_pro_cat",
            INTENT_CRM_PRO_THUMBNAIL = "intent_crm_pro_thumbnail";

    Random random;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_crm_product_details);

        // Without extras the pro_* fields keep their empty-string defaults and pro_id stays null.
        bundle = getIntent().getExtras();
        if(bundle != null){
            pro_id = bundle.getString(INTENT_CRM_PRO_ID);
            pro_image_url = bundle.getString(INTENT_CRM_PRO_IMAGE_URL);
            pro_title = bundle.getString(INTENT_CRM_PRO_TITLE);
            pro_price = bundle.getString(INTENT_CRM_PRO_PRICE);
            pro_desc = bundle.getString(INTENT_CRM_PRO_DESC);
            pro_cat_name = bundle.getString(INTENT_CRM_PRO_CAT);
            pro_thumbnail = bundle.getString(INTENT_CRM_PRO_THUMBNAIL);
        }


        // The token is fetched once here and reused by the image and cart requests for the
        // lifetime of the activity.
        scData = new SavedCRMData(this);
        token_string = scData.onFindCRMToken();

        arc = new ActivityRequestCode();

        noticeDialog = new NoticeDialog(this);
        noticeDialog.onGetCancelActionInterface(this);

        Utils.darkStatusBar(this, R.color.olive_3D4958);

        scroll_view_crm_details = findViewById(R.id.scroll_view_crm_details);
        imageView_crm_pro_url = findViewById(R.id.imageView_crm_pro_url);
        textView_crm_add_to_cart = findViewById(R.id.textView_crm_add_to_cart);
        textView_crm_pro_full_name = findViewById(R.id.textView_crm_pro_full_name);
        textView_crm_pro_price_each = findViewById(R.id.textView_crm_order_price_each);
        textView_crm_pro_category_title = findViewById(R.id.textView_crm_pro_category_title);
        textView_crm_pro_detail_title = findViewById(R.id.textView_crm_pro_detail_title);
        textView_crm_pro_detail = findViewById(R.id.textView_crm_pro_detail);
        textView_back_to_main = findViewById(R.id.textView_back_to_main);
        textView_crm_view_pro_download = findViewById(R.id.textView_crm_view_pro_download);

        textView_finalize_cart = findViewById(R.id.textView_finalize_cart);
        textView_add_to_cart = findViewById(R.id.button_add_to_cart);
        textView_send_crm_message = findViewById(R.id.textView_send_crm_message);

        layout_images_slider = findViewById(R.id.layout_images_slider);
        scroll_view_pager = findViewById(R.id.scroll_view_pager);
        textView_slider_indicator = findViewById(R.id.textView_slider_indicator);

        layout_disconnected = findViewById(R.id.layout_disconnected);
        button_retry = findViewById(R.id.button_retry);

        typefaceFA = FontManager.getTypeface(this, "fontawesome-webfont.ttf");
        typefaceIF = FontManager.getTypeface(this, "icofont.ttf");
        typefaceNewIF = FontManager.getTypeface(this, "latest-icofont.ttf");

        textView_crm_pro_full_name.setText(pro_title);
        all_slider_img_list = new ArrayList<>();

        list_sub_images = new ArrayList<>();

        random = new Random();

        //set custom font of pro_price
        TypefaceSpan myTypefaceSpan = new TypefaceSpan("sans-serif-medium");
        // Everything from index 3 onward is coloured, enlarged 1.4 times and set in a medium
        // sans-serif face; for "ABC 1,200.00" the first three characters stay plain and "
        // 1,200.00" is styled.
        SpannableString spannableString = new SpannableString(pro_price);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.orange_FF7227)), 3, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.4f), 3, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(myTypefaceSpan, 3, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView_crm_pro_price_each.setText(spannableString);

        //product detail
        SpannableString detailSpannableString = new SpannableString(getResources().getString(R.string.fa_info_square_ico) + "  "
                + getResources().getString(R.string.pro_detail_title));
        // The icon string is expected to be one character at index 0, so it alone gets the icon
        // font at 1.2 times size; styling of the title starts at index 2, after the icon and the
        // first of the two spaces.
        detailSpannableString.setSpan(new CustomTypefaceSpan("", typefaceIF), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        detailSpannableString.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        detailSpannableString.setSpan(myTypefaceSpan, 2, detailSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView_crm_pro_detail_title.setText(detailSpannableString);

        textView_crm_pro_detail.setText(pro_desc);

        textView_crm_pro_category_title.setText(pro_cat_name);

        //set font type
        textView_crm_add_to_cart.setTypeface(typefaceFA);
        textView_back_to_main.setTypeface(typefaceFA);
        textView_crm_view_pro_download.setTypeface(typefaceIF);

        // When the switch is null or blank no branch runs and the four buttons keep the visibility
        // set in the layout.
        if (UniversalVariable.crm_order_menu_switch != null && !UniversalVariable.crm_order_menu_switch.trim().isEmpty()) {
            // Switch "1" with a price that does not end in "-" shows the finalize, add-to-cart and
            // cart buttons; a price ending in "-", or any other switch value, shows only the
            // send-message button.
            if (UniversalVariable.crm_order_menu_switch.equals("1")) {
                //check for CRM feature
                if(pro_price.endsWith("-")){

                    textView_finalize_cart.setVisibility(View.GONE);
                    textView_add_to_cart.setVisibility(View.GONE);
                    textView_send_crm_message.setVisibility(View.VISIBLE);
                    textView_crm_add_to_cart.setVisibility(View.GONE);

                } else {
                    textView_finalize_cart.setVisibility(View.VISIBLE);
                    textView_add_to_cart.setVisibility(View.VISIBLE);
                    textView_send_crm_message.setVisibility(View.GONE);

                    textView_crm_add_to_cart.setVisibility(View.VISIBLE);
                }
            } else {
                textView_finalize_cart.setVisibility(View.GONE);
                textView_add_to_cart.setVisibility(View.GONE);
                textView_send_crm_message.setVisibility(View.VISIBLE);
                textView_crm_add_to_cart.setVisibility(View.GONE);
            }
        }


        //modal bottom
        dialog = new BottomSheetDialog(this);
        // Inflating with a null parent is needed because the view is then handed to the
        // BottomSheetDialog, which gives it its own container.
        bottomSheetView = this.getLayoutInflater().inflate(R.layout.dialog_add_crm_pro_to_cart, null);
        dialog.setContentView(bottomSheetView);

        // The behaviour is looked up on the view's parent, which exists only after setContentView;
        // a peek height equal to the full screen height makes the sheet open fully expanded
        // instead of half way.
        bsBehavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
        bsBehavior.setPeekHeight(this.getResources().getDisplayMetrics().heightPixels);

        // These views live in the dialog's layout, so they are found through the dialog and not
        // through the activity's own view tree.
        textView_quit = dialog.findViewById(R.id.textView_quit);
        imageView_crm_pro_preview = dialog.findViewById(R.id.imageView_crm_pro_preview);
        textView_crm_pro_full_title = dialog.findViewById(R.id.textView_crm_pro_full_title);
        textView_crm_pro_price = dialog.findViewById(R.id.textView_crm_pro_price);
        textView_minus_quantity = dialog.findViewById(R.id.textView_minus_quantity);
        editText_quantity_input = dialog.findViewById(R.id.editText_quantity_input);
        textView_add_quantity = dialog.findViewById(R.id.textView_add_quantity);
        textView_finalize_cart_in_dialog = dialog.findViewById(R.id.textView_finalize_cart_in_dialog);
        textView_add_to_cart_in_dialog = dialog.findViewById(R.id.textView_add_to_cart_in_dialog);
        progressBar_loading_post_add_to_shop = dialog.findViewById(R.id.progressBar_loading_post_add_to_shop);

        //set font
        textView_quit.setTypeface(typefaceNewIF);
        textView_minus_quantity.setTypeface(typefaceIF);
        textView_add_quantity.setTypeface(typefaceIF);


        //enquiry
        dialog_crm_msg = new BottomSheetDialog(this);
        // The enquiry form gets its own sheet, built the same way as the cart sheet, with the same
        // full-screen peek height.
        bottomViewCrmMsg = this.getLayoutInflater().inflate(R.layout.enquiry_form, null);
        dialog_crm_msg.setContentView(bottomViewCrmMsg);
        bsb_messaging = BottomSheetBehavior.from((View) bottomViewCrmMsg.getParent());
        bsb_messaging.setPeekHeight(this.getResources().getDisplayMetrics().heightPixels);

        imageView_close = dialog_crm_msg.findViewById(R.id.imageView_close);
        textView_send_main_title = dialog_crm_msg.findViewById(R.id.textView_send_main_title);
        textView_subject_title = dialog_crm_msg.findViewById(R.id.textView_subject_title);
        // The fields are bound to view ids from the enquiry_form layout whose names differ from
        // the field names; the ids, not the names, decide which input each field reads.
        editText_name = dialog_crm_msg.findViewById(R.id.editText_bank_name);
        editText_company_name = dialog_crm_msg.findViewById(R.id.editText_bank_acc);
        editText_email = dialog_crm_msg.findViewById(R.id.editText_payment_ref_no);
        editText_contact_number = dialog_crm_msg.findViewById(R.id.editText_contact_number);
        editText_subject = dialog_crm_msg.findViewById(R.id.editText_subject);
        editText_enquiry = dialog_crm_msg.findViewById(R.id.editText_enquiry);
        editText_verification_code = dialog_crm_msg.findViewById(R.id.editText_verification_code);
        number_hint = dialog_crm_msg.findViewById(R.id.number_hint);
        button_submit_enquiry = dialog_crm_msg.findViewById(R.id.button_submit_enquiry);
        progressBar_loading_post_enquiry_form = dialog_crm_msg.findViewById(R.id.progressBar_loading_post_enquiry_form);

        // The subject row is made visible here, so this screen always asks for a subject, which
        // the submit check requires to be non-blank.
        textView_subject_title.setVisibility(View.VISIBLE);
        editText_subject.setVisibility(View.VISIBLE);

        //set title
        //set send enquiry title and icon
        SpannableString sendMsgSpannableString = new SpannableString(getResources().getString(R.string.send_us_a_message_title) + " "
                + getResources().getString(R.string.fa_enquiry_send_ico));
        // Here the icon is the last character, after a space, so the icon font, 1.4 times size and
        // colour cover only the range from length minus one to length.
        sendMsgSpannableString.setSpan(new CustomTypefaceSpan("", typefaceIF), sendMsgSpannableString.length() - 1, sendMsgSpannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sendMsgSpannableString.setSpan(new RelativeSizeSpan(1.4f), sendMsgSpannableString.length() - 1, sendMsgSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sendMsgSpannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.deep_blue_424b55)),
                sendMsgSpannableString.length() - 1, sendMsgSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView_send_main_title.setText(sendMsgSpannableString);

        //set send message button icon
        SpannableString msgBtnSpannableString = new SpannableString(getResources().getString(R.string.fa_plane_send_ico) + " "
                + getResources().getString(R.string.btn_send_message_text));
        // As in the detail title, the icon comes first, so only the character at index 0 gets the
        // icon font and 1.2 times size.
        msgBtnSpannableString.setSpan(new CustomTypefaceSpan("", typefaceIF), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msgBtnSpannableString.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        button_submit_enquiry.setText(msgBtnSpannableString);

        // A non-blank company name from MainActivity is filled in and the field locked, so the
        // user cannot change it; otherwise the user must type one before submitting.
        if(MainActivity.com_name!= null && !MainActivity.com_name.trim().isEmpty()){
            editText_company_name.setText(MainActivity.com_name);
            editText_company_name.setEnabled(false);
        }
        // Email and contact number are prefilled from saved data but remain editable.
        editText_email.setText(scData.onFindEmailAddress());
        editText_contact_number.setText(scData.onFindContactNumber());
        // The subject is prefilled with the product title; a successful enquiry clears it along
        // with most other fields.
        editText_subject.setText("I'm interesting in your product ("+pro_title+")");

        // The preview uses the thumbnail with rounded corners when one is given and otherwise the
        // full image without rounding, both resized to the preview view's layout size and
        // centre-cropped.
        if(!pro_thumbnail.trim().isEmpty()){
            Picasso.get().load(pro_thumbnail)
                    .resize(imageView_crm_pro_preview.getLayoutParams().width, imageView_crm_pro_preview.getLayoutParams().height)
                    .centerCrop()
                    .transform(new RoundedTransformation(12, 0))
                    .into(imageView_crm_pro_preview);
        } else {
        Picasso.get().load(pro_image_url)
                .resize(imageView_crm_pro_preview.getLayoutParams().width, imageView_crm_pro_preview.getLayoutParams().height)
                .centerCrop()
                .into(imageView_crm_pro_preview);
        }

        textView_crm_pro_full_title.setText(pro_title);
        textView_crm_pro_price.setText(spannableString);
        // The quantity starts at 1, which is the lowest allowed value, so the minus button begins
        // dimmed.
        textView_minus_quantity.setAlpha((float) 0.5);

        noticeBuyItems = new NoticeWithChoicesDialog(this);
        // Title, message and the two button labels of the success dialog are fixed here; the right
        // button's label matches actionButtonRight, which opens the cart list.
        noticeBuyItems.onSetNoticeDialogTitle("Success",
                "Item added to cart successfully",
                "Continue",
                "View Cart");
        noticeBuyItems.onSetButtonColor(ContextCompat.getColor(this, R.color.grey_414040),
                ContextCompat.getColor(this, R.color.indigo_4A5CE3));
        noticeBuyItems.onSetButtonAction(this);

        //set bottom sheet behavior
        BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                // One callback serves both sheets: when a sheet is swiped hidden, the cart dialog
                // is dismissed if it is showing and otherwise the enquiry dialog is dismissed.
                switch (i) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        } else {
                            dialog_crm_msg.dismiss();
                        }
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        };

        // Both sheets get the same callback so dragging either one off screen dismisses its dialog
        // instead of leaving an empty dialog behind.
        bsBehavior.setBottomSheetCallback(bottomSheetCallback);
        bsb_messaging.setBottomSheetCallback(bottomSheetCallback);

        //CLICK
        editText_quantity_input.setOnLongClickListener(this);

        textView_back_to_main.setOnClickListener(this);
        textView_crm_view_pro_download.setOnClickListener(this);
        textView_crm_add_to_cart.setOnClickListener(this);

        textView_finalize_cart.setOnClickListener(this);
        textView_add_to_cart.setOnClickListener(this);
        textView_send_crm_message.setOnClickListener(this);

        //bottom menu
        textView_quit.setOnClickListener(this);
        textView_minus_quantity.setOnClickListener(this);
        textView_add_quantity.setOnClickListener(this);
        textView_add_to_cart_in_dialog.setOnClickListener(this);
        editText_quantity_input.onSetBackButtonAction(this);
        textView_finalize_cart_in_dialog.setOnClickListener(this);

        imageView_crm_pro_url.setOnClickListener(this);
        imageView_close.setOnClickListener(this);
        button_submit_enquiry.setOnClickListener(this);

        button_retry.setOnClickListener(this);

        // The watcher is attached after the initial state is set, so every later change to the
        // quantity field, whether typed or set by the plus and minus buttons, goes through
        // afterTextChanged.
        editText_quantity_input.addTextChangedListener(this);

        //RUN
        onRunFirstTask();
    }

    /**
     * Runs on start and on every retry tap; it loads the sub images when online and otherwise
     * swaps the details for the disconnected layout.
     */
    void onRunFirstTask(){

        // The network check only decides whether to try; failures during the request itself are
        // reported by CRMMoreImagesTask.
        if (CheckNetworkStatus.isNetworkAvailable(CRMProductDetails.this)) {
            new CRMMoreImagesTask().execute("https://www.shop-api.example/customer/native_api/v2/merchant/"+UniversalVariable.company_id+"/crm/getSubImages", UniversalVariable.android_device_id,
                        token_string, pro_id);
        } else {
            // Offline, the details scroll view is hidden so the disconnected layout replaces it.
            if (scroll_view_crm_details.getVisibility() == View.VISIBLE) {
                scroll_view_crm_details.setVisibility(View.GONE);
            }

            // The first offline attempt only reveals the disconnected layout; a retry while it is
            // already showing opens a notice asking the user to check the connection.
            if (layout_disconnected.getVisibility() == View.GONE) {
                layout_disconnected.setVisibility(View.VISIBLE);
            } else {
                noticeDialog.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
            }
        }
    }

    /**
     * Called by the quantity field on the back key; an empty field is reset to "1" with minus
     * dimmed and plus enabled, so the sheet never keeps a blank quantity.
     */
    @Override
    public void onSetBackClick() {
        if (editText_quantity_input.getText().toString().trim().isEmpty()) {

            editText_quantity_input.setText("1");
            textView_minus_quantity.setAlpha((float) 0.5);
            textView_add_quantity.setAlpha((float) 1.0);
        }
    }

    /**
     * Only the alpha of the plus and minus buttons changes here; the limits of 1 and 9999 are
     * enforced by the button handlers, not by this watcher.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        //enable min and add quantity
        if(editable.length() > 0){

            // The parsed value replaces quantity_value on every edit, including the setText calls
            // made by the plus and minus handlers.
            quantity_value = Integer.valueOf(editable.toString());

            // Above 1 minus is full strength; at 9999 or more plus is dimmed; at 1 or less minus
            // is dimmed and plus is full strength.
            if(quantity_value > 1){
                if(quantity_value >= 9999){
                    textView_add_quantity.setAlpha((float) 0.5);
                    textView_minus_quantity.setAlpha((float) 1.0);
                } else {
                    textView_add_quantity.setAlpha((float) 1.0);
                    textView_minus_quantity.setAlpha((float) 1.0);
                }
            } else {
                textView_minus_quantity.setAlpha((float) 0.5);
                textView_add_quantity.setAlpha((float) 1.0);
            }
        } else {
            // An empty field dims both buttons; a tap on either still resets the field to "1".
            textView_add_quantity.setAlpha((float) 0.5);
            textView_minus_quantity.setAlpha((float) 0.5);
        }
    }

    /**
     * Clears the user's last input and shows a new code; called when the form opens, after a wrong
     * code and after every enquiry response.
     */
    private void onSetRandomVerifiedCode(){
        editText_verification_code.setText("");
        // nextInt(9999) returns a value from 0 to 9998 inclusive.
        verified_code = random.nextInt(9999);
        // The code is zero-padded to four digits, so 42 is shown as "0042", and the user must type
        // all four digits because the comparison is on strings.
        String changedFormatRandom = String.format("%04d", verified_code);
        number_hint.setText(changedFormatRandom);
    }

    /**
     * Called once, when the slider adapter is first created, so that page changes update the
     * "n/total" indicator.
     */
    void onSetSliderChangeAction(AutoScrollViewPager autoScrollViewPager) {
        autoScrollViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // The pager reports a zero-based position, so one is added; on the third of five pages the
        // indicator reads "3/5".
        textView_slider_indicator.setText((i + 1) + "/" + csAdapter.getCount());
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Clicks are dispatched by comparing the clicked view with each bound field.
     */
    @Override
    public void onClick(View view) {
        if(view == textView_back_to_main){
            finish();
        } else if(view == textView_crm_view_pro_download){
            // The download page receives the product title and id and is started with
            // REQUEST_CRM_NEXT_PAGE, so its result codes reach onActivityResult.
            Intent download_page = new Intent(this, CRMDownloadPage.class);
            download_page.putExtra("intent_crm_download_page_title", pro_title);
            download_page.putExtra("intent_crm_pro_id",pro_id);
            startActivityForResult(download_page, ActivityRequestCode.REQUEST_CRM_NEXT_PAGE);

        } else if(view == textView_finalize_cart){
            // The same sheet serves two actions: from the finalize button only the in-dialog
            // finalize button is shown, and from the add-to-cart button only the in-dialog
            // add-to-cart button is shown.
            textView_add_to_cart_in_dialog.setVisibility(View.GONE);
            textView_finalize_cart_in_dialog.setVisibility(View.VISIBLE);
            dialog.show();
        } else if(view == textView_add_to_cart){
            textView_finalize_cart_in_dialog.setVisibility(View.GONE);
            textView_add_to_cart_in_dialog.setVisibility(View.VISIBLE);
            dialog.show();
        } else if(view == textView_send_crm_message){
            // Each opening of the enquiry form draws a new verification code.
            dialog_crm_msg.show();
            onSetRandomVerifiedCode();
        } else if(view == textView_quit){
            dialog.dismiss();
        } else if(view == textView_minus_quantity){

            // A non-empty field is parsed and decremented through
            // onQuantityMinusInputVerification; an empty field is reset to "1".
            if(editText_quantity_input.getText() != null &&
            !editText_quantity_input.getText().toString().trim().isEmpty()){
                quantity_value = Integer.parseInt(editText_quantity_input.getText().toString());

                onQuantityMinusInputVerification(quantity_value);
            } else {
                editText_quantity_input.setText("1");
                textView_minus_quantity.setAlpha((float) 0.5);
                textView_add_quantity.setAlpha((float) 1.0);
            }

            // setText puts the cursor at the start, so it is moved to the end after each change.
            editText_quantity_input.setSelection(editText_quantity_input.getText().length());
        } else if(view == textView_add_quantity){

            if(editText_quantity_input.getText() != null &&
                    !editText_quantity_input.getText().toString().trim().isEmpty()){
                quantity_value = Integer.parseInt(editText_quantity_input.getText().toString());

                onQuantityAddInputVerification(quantity_value);
            } else {
                // Tapping plus on an empty field starts it at 1, as minus does.
                editText_quantity_input.setText("1");
                textView_minus_quantity.setAlpha((float) 0.5);
                textView_add_quantity.setAlpha((float) 1.0);
            }

            editText_quantity_input.setSelection(editText_quantity_input.getText().length());
        } else if(view == textView_add_to_cart_in_dialog){
            //add to cart
            if (CheckNetworkStatus.isNetworkAvailable(CRMProductDetails.this)) {
                // The raw text of the quantity field is posted as product_quantity, along with the
                // product id, device id and the token read in onCreate.
                new AddToCartTask().execute("https://www.shop-api.example/customer/native_api/v2/merchant/"+UniversalVariable.company_id+"/crm/addToCart", UniversalVariable.android_device_id,
                        token_string, pro_id, editText_quantity_input.getText().toString());
            } else {
                noticeDialog.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
            }
        } else if(view == textView_crm_add_to_cart){


            // The cart button opens the cart list without posting anything.
            Intent crm_cart = new Intent(this, CRMCartList.class);
            startActivityForResult(crm_cart, ActivityRequestCode.REQUEST_CRM_NEXT_PAGE);

        } else if(view == textView_finalize_cart_in_dialog){

            // The price text is split on spaces: the first part is kept as the currency and the
            // second as the amount; "ABC 1,200.00" gives "ABC" and "1,200.00".
            String each_price = textView_crm_pro_price_each.getText().toString();
            String[] stringSlice = each_price.split(" ");
            // An emptied quantity field counts as one, as in the cart
            if (editText_quantity_input.getText().toString().trim().isEmpty())
                editText_quantity_input.setText("1");
            // Commas are removed before parsing, so "1,200.00" becomes 1200.0.
            Double each_price_double = Double.parseDouble(stringSlice[1].replaceAll(",",""));
            // Quantity 3 at 1200.0 gives 3600.0, which is then formatted as "ABC 3,600.00",
            // with a thousands separator and two decimals.
            double total = Double.valueOf(Integer.parseInt(editText_quantity_input.getText().toString())) * each_price_double;


            // Checkout receives a single-item cart in the same map form it expects for cart rows,
            // with the price kept as the original text including thousands separators.
            HashMap<String, String> map = new HashMap<>();
            map.put("currency", stringSlice[0]);
            map.put("quantity", editText_quantity_input.getText().toString());
            map.put("id", pro_id);
            map.put("title", pro_title);
            map.put("image", pro_image_url);
            map.put("thumbnail", pro_thumbnail);
            map.put("price", stringSlice[1]);

            ArrayList<HashMap<String, String>> list_cart = new ArrayList<>();
            list_cart.add(map);

            Intent check_out = new Intent(this, CRMCheckOut.class);
            check_out.putExtra( "cart_list", list_cart);
            // The total string is rebuilt as the currency, a space and the formatted amount, so it
            // matches the style of the price text.
            check_out.putExtra("total", stringSlice[0]+ " "+String.format("%,.2f", total));
            startActivityForResult(check_out, ActivityRequestCode.REQUEST_CRM_NEXT_PAGE);

        } else if(view == imageView_crm_pro_url){

            // The viewer opens at index 0, which is always the main product image.
            new ImageDialogViewHelper(this, all_slider_img_list, 0).show();

        } else if(view == imageView_close){

            dialog_crm_msg.dismiss();

        } else if(view == button_submit_enquiry){
            // Submission needs a network, all six text fields non-blank after trimming and a
            // matching verification code, checked in that order.
            if(CheckNetworkStatus.isNetworkAvailable(this)){
                if(!editText_contact_number.getText().toString().trim().isEmpty() &&
                        !editText_email.getText().toString().trim().isEmpty() &&
                        !editText_enquiry.getText().toString().trim().isEmpty() &&
                        !editText_company_name.getText().toString().trim().isEmpty() &&
                        !editText_name.getText().toString().trim().isEmpty() &&
                        !editText_subject.getText().toString().trim().isEmpty()){

                    // A mismatch shows a notice and draws a new code, so the user cannot retry
                    // with the same one.
                    if(!editText_verification_code.getText().toString().trim().equals(number_hint.getText().toString())){
                        noticeDialog.onSetNoticeDialogTitle("Notice", "Verification Code is incorrect, please retry");
                        onSetRandomVerifiedCode();
                    } else {

                        // The token is read again from saved data at submit time instead of using
                        // token_string; the parameter order here must match the indices read in
                        // CRMEnquiryTask.doInBackground.
                        new CRMEnquiryTask().execute("https://www.shop-api.example/customer/native_api/v2/merchant/"+UniversalVariable.company_id+"/crm/enquiry",
                                UniversalVariable.android_device_id,
                                scData.onFindCRMToken(),
                                editText_contact_number.getText().toString().trim(),
                                editText_email.getText().toString().trim(),
                                editText_enquiry.getText().toString().trim(),
                                editText_company_name.getText().toString().trim(),
                                editText_name.getText().toString().trim(),
                                editText_subject.getText().toString().trim() );
                    }

                } else {
                    noticeDialog.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.fill_in_uncompleted_notice));
                }

            } else {
                noticeDialog.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
            }

        } else if(view == button_retry){
            onRunFirstTask();
        }
    }

    /**
     * Returning true consumes the long press on the quantity field, so the field's own long-press
     * handling does not run.
     */
    @Override
    public boolean onLongClick(View view) {
        return true;
    }

    /**
     * Decrements with a floor of 1: 5 becomes 4 with minus still full strength, 2 becomes 1 and
     * dims minus, and 1 or less stays at 1; plus is always re-enabled because the value is now
     * below the cap.
     */
    void onQuantityMinusInputVerification(int quantity_input){
        if(quantity_input<= 1){
            textView_minus_quantity.setAlpha((float) 0.5);
            quantity_value = 1;
        } else {
            quantity_value = quantity_input-1;
            if(quantity_value == 1){
                textView_minus_quantity.setAlpha((float) 0.5);
            } else {
                textView_minus_quantity.setAlpha((float) 1.0);
            }
        }

        textView_add_quantity.setAlpha((float) 1.0);
        editText_quantity_input.setText(String.valueOf(quantity_value));
    }

    /**
     * Increments with a ceiling of 9999: 9998 becomes 9999 and dims plus, 9999 or more stays at
     * 9999, and minus is always re-enabled because the value is now above 1.
     */
    void onQuantityAddInputVerification(int quantity_input){
        if(quantity_input>= 9999){
            textView_add_quantity.setAlpha((float) 0.5);
            quantity_value = 9999;
        } else {
            quantity_value = quantity_input+1;
            if(quantity_value == 9999){
                textView_add_quantity.setAlpha((float) 0.5);
            } else {
                textView_add_quantity.setAlpha((float) 1.0);
            }
        }

        textView_minus_quantity.setAlpha((float) 1.0);
        editText_quantity_input.setText(String.valueOf(quantity_value));
    }



    /**
     * Left button of the success dialog: stay on this page.
     */
    @Override
    public void actionButtonLeft() {
        noticeBuyItems.dismiss();
    }

    /**
     * Right button of the success dialog: open the cart list for a result, then close the dialog.
     */
    @Override
    public void actionButtonRight() {
        Intent crm_order_list = new Intent(this, CRMCartList.class);
        startActivityForResult(crm_order_list, ActivityRequestCode.REQUEST_CRM_NEXT_PAGE);

        noticeBuyItems.dismiss();
    }

    @Override
    public void onCancelHandleListener() {

    }

    /**
     * Only results from pages started with REQUEST_CRM_NEXT_PAGE are handled; the token-failure,
     * order-list and PayPal return codes are each passed to ActivityRequestCode, and any other
     * code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == ActivityRequestCode.REQUEST_CRM_NEXT_PAGE){
            if(resultCode == ActivityRequestCode.CRM_RETURN_TOKEN_FAILED){
                arc.onReturnActivityForTokenFailed(this);
            } else if(resultCode == ActivityRequestCode.REQUEST_CRM_GO_TO_ORDER_LIST){
                arc.onReturnActivityForViewOrderList(this);
            } else if(resultCode == ActivityRequestCode.RETURN_FROM_PAYPAL){

                arc.onReturnBackFromPayPal(this);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }


    /**
     * Downloads the first slider image only to measure it, sizes the pager from it, then creates
     * or refreshes the slider adapter.
     */
    private class ProcessAndGetImagesTask extends AsyncTask<String,Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... param) {

            try {
                // The cast requires an HTTPS URL; any exception in the download, including a
                // failed cast or connection, returns null.
                HttpsURLConnection connection =(HttpsURLConnection)new URL(param[0]).openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                return BitmapFactory.decodeStream(input);
            }
            catch (Exception ex)
            { return null; }
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // With a null bitmap the pager keeps its current layout size, but the adapter step
            // below still runs.
            if (result != null) {
                double bitmap_width    = result.getWidth();
                double bitmap_height   = result.getHeight();
                double device_width = getResources().getDisplayMetrics().widthPixels;
                double image_ratio  = bitmap_width/device_width;

                // The height is scaled by the same factor that fits the width to the screen: an
                // 800x600 image on a 1080-pixel-wide screen gives a ratio of about 0.741 and a
                // height of 810.
                bitmap_height /= image_ratio;

                scroll_view_pager.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
                scroll_view_pager.getLayoutParams().height = (int)Math.round(bitmap_height);
            }

            // The adapter is created once with the pager height measured at that moment; later
            // loads only notify it, so a retry does not re-measure what the adapter was given.
            if(csAdapter != null){
                csAdapter.notifyDataSetChanged();
            } else {
                csAdapter = new CRMSubImagesAdapter(
                        CRMProductDetails.this, list_sub_images,
                        all_slider_img_list, scroll_view_pager.getLayoutParams().height);

                scroll_view_pager.setAdapter(csAdapter);
                onSetSliderChangeAction(scroll_view_pager);
            }

            // After a load the indicator resets to the first page out of the adapter's count.
            textView_slider_indicator.setText(("1" + "/" + csAdapter.getCount()));
        }
    }

    /**
     * Used when the server returns no sub images: measures the main image to size the single image
     * view, then lets Picasso display it.
     */
    private class SingleImageProcessTask extends AsyncTask<String,Void, Bitmap> {
        URL url;

        @Override
        protected Bitmap doInBackground(String... param) {

            try {
                url = new URL(param[0]);
                HttpsURLConnection connection =(HttpsURLConnection)url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                return BitmapFactory.decodeStream(input);
            }
            catch (Exception ex)
            { return null; }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            if (result != null) {
                double bitmap_width    = result.getWidth();
                double bitmap_height   = result.getHeight();
                double device_width = getResources().getDisplayMetrics().widthPixels;
                double image_ratio  = bitmap_width/device_width;

                bitmap_height /= image_ratio;

                imageView_crm_pro_url.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
                imageView_crm_pro_url.getLayoutParams().height = (int)Math.round(bitmap_height);
            }

            // Picasso loads the image again for display, showing a placeholder meanwhile and
            // fitting it inside the measured size; if the measurement failed, the current layout
            // size is used.
            Picasso.get().load(pro_image_url)
                    .placeholder(R.drawable.image_placeholder)
                    .resize(imageView_crm_pro_url.getLayoutParams().width, imageView_crm_pro_url.getLayoutParams().height)
                    .centerInside()
                    .into(imageView_crm_pro_url);
        }
    }

    /**
     * Loads the product's sub images; onPreExecute restores the details view and clears the shared
     * lists, so a retry does not duplicate entries.
     */
    private  class CRMMoreImagesTask extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // These reverse what onRunFirstTask does when offline, so a successful retry brings
            // the details back.
            if(scroll_view_crm_details.getVisibility() == View.GONE){
                scroll_view_crm_details.setVisibility(View.VISIBLE);
            }

            if(layout_disconnected.getVisibility() == View.VISIBLE){
                layout_disconnected.setVisibility(View.GONE);
            }

            // The lists are cleared only once an adapter exists, and the adapter is then notified
            // so the pager does not hold stale rows while the new request runs.
            if(csAdapter != null ){
                if(list_sub_images.size() > 0){
                    list_sub_images.clear();
                }

                if(all_slider_img_list.size() > 0){
                    all_slider_img_list.clear();
                }

                csAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                MCrypt mCrypt = new MCrypt();
                // The fixed payload string is encrypted with MCrypt and hex-encoded; each key and
                // value is URL-encoded and joined with "&" to form an
                // application/x-www-form-urlencoded body.
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_KEY")), "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(params[1],"UTF-8");
                data += "&" + URLEncoder.encode("token", "UTF-8") + "=" +URLEncoder.encode(params[2],"UTF-8");
                data += "&" + URLEncoder.encode("product_id", "UTF-8") + "=" +URLEncoder.encode(params[3],"UTF-8");

                // The parameter order is: endpoint, device id, token and product id.
                URL url = new URL(params[0]);

                URLConnection conn = url.openConnection();
                // Connect and read timeouts are each 15 seconds; a timeout ends up in the catch
                // block.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);

                // Setting doOutput and writing the body turns the request into a POST; flushing
                // sends it before the response is read.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(conn.getOutputStream());
                outputStreamWriter.write(data);
                outputStreamWriter.flush();

                // Lines are joined without separators, which is harmless for the JSON responses
                // parsed later.
                BufferedReader b_reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder str_builder = new StringBuilder();
                String line;

                while ((line = b_reader.readLine()) != null) {
                    str_builder.append(line);
                }

                // A literal "null" body is turned into an empty string, so onPostExecute reports
                // it as empty data.
                return (str_builder.toString().equals("null") ? "" : str_builder.toString());

            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // An empty body gives a data-empty toast, the "Exception" prefix gives a connection
            // toast, and anything else is parsed as JSON.
            if (result.trim().isEmpty()) {
                Toast.makeText(CRMProductDetails.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if (result.startsWith("Exception")) {
                Toast.makeText(CRMProductDetails.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();

            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // Status "1" means success; any other status is checked for an expired token,
                    // and if none is reported nothing is shown.
                    if (jsonObject.getString("status").equals("1")) {

                        // A missing "data" array, a missing field or malformed JSON raises
                        // JSONException and ends in the data-exception toast.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // The main product image always goes first in all_slider_img_list, even
                        // when there are no sub images. This is why a tap on the main image opens
                        // the viewer at index 0.
                        Image sImg_api  = new Image(pro_title, pro_image_url);
                        all_slider_img_list.add(sImg_api);

                        // With at least one sub image the slider replaces the single image view;
                        // with none the single view is shown and sized by SingleImageProcessTask.
                        if(jsonArray.length()>=1){
                            layout_images_slider.setVisibility(View.VISIBLE);
                            imageView_crm_pro_url.setVisibility(View.GONE);

                            // The main image is also placed at index 0 of list_sub_images, before
                            // the server's images. The slider then starts with it, and the pager is
                            // measured from it.
                            HashMap<String, String> map_default = new HashMap<>();
                            map_default.put("image", pro_image_url);
                            map_default.put("title", pro_title);
                            list_sub_images.add(map_default);

                            // Server images are added to both lists in the same order, so slider
                            // index n+1 and viewer index n+1 refer to the same image, and the
                            // pager is then sized from list_sub_images row 0, the main image.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject_loop = jsonArray.getJSONObject(i);

                                HashMap<String, String> map_loop = new HashMap<>();
                                map_loop.put("image", jsonObject_loop.getString("image"));
                                map_loop.put("title", jsonObject_loop.getString("title"));
                                list_sub_images.add(map_loop);

                                Image sImg_api_2  = new Image(jsonObject_loop.getString("title"), jsonObject_loop.getString("image"));
                                all_slider_img_list.add(sImg_api_2);
                            }

                            //LOAD sub images
                            new ProcessAndGetImagesTask().execute(list_sub_images.get(0).get("image"));
                        } else {
                            layout_images_slider.setVisibility(View.GONE);
                            imageView_crm_pro_url.setVisibility(View.VISIBLE);

                            new SingleImageProcessTask().execute(pro_image_url);
                        }
                    } else {
                        // On failure the server is expected to send a "data" object; token_expired
                        // "1" hands the whole response to ActivityRequestCode.
                        JSONObject data_obj = jsonObject.getJSONObject("data");
                        if(data_obj.getString("token_expired").equals("1")){
                            arc.onReturnJSONForTokenFailed(CRMProductDetails.this, jsonObject);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CRMProductDetails.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Posts the product and quantity to the cart endpoint; the add button is disabled for the
     * duration so it cannot be tapped again while the request runs.
     */
    private  class AddToCartTask extends AsyncTask<String,Void,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_loading_post_add_to_shop.setVisibility(View.VISIBLE);
            textView_add_to_cart_in_dialog.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                MCrypt mCrypt = new MCrypt();
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_KEY")), "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(params[1],"UTF-8");
                data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(params[2],"UTF-8");
                data += "&" + URLEncoder.encode("product_id", "UTF-8") + "=" + URLEncoder.encode(params[3],"UTF-8");
                // Same body as the sub-image request plus product_quantity taken from params[4].
                data += "&" + URLEncoder.encode("product_quantity", "UTF-8") + "=" + URLEncoder.encode(params[4],"UTF-8");
                URL url = new URL(params[0]);

                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(conn.getOutputStream());
                outputStreamWriter.write(data);
                outputStreamWriter.flush();

                BufferedReader b_reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder str_builder = new StringBuilder();
                String line;

                while ((line = b_reader.readLine()) != null) {
                    str_builder.append(line);
                }

                return (str_builder.toString().equals("null") ? "" : str_builder.toString());

            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Log.i is called with the raw response before the checks, so an empty or exception
            // string is logged as well.
            Log.i("crm_add_to_cart", result);

            // The progress bar is hidden and the button re-enabled on every outcome, before the
            // result is inspected.
            progressBar_loading_post_add_to_shop.setVisibility(View.GONE);
            textView_add_to_cart_in_dialog.setEnabled(true);

            if (result.trim().isEmpty()) {
                Toast.makeText(CRMProductDetails.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if (result.startsWith("Exception")) {
                Toast.makeText(CRMProductDetails.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();

            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // On success the quantity sheet closes and the success dialog with its
                    // continue and view-cart choices appears.
                    if (jsonObject.getString("status").equals("1")) {
                        dialog.dismiss();
                        noticeBuyItems.show();

                    } else {
                        // A failure that is not an expired token shows the server's "message" text
                        // in a toast.
                        JSONObject data_obj = jsonObject.getJSONObject("data");
                        if(data_obj.getString("token_expired").equals("1")){
                            arc.onReturnJSONForTokenFailed(CRMProductDetails.this, jsonObject);
                        } else {
                            Toast.makeText(CRMProductDetails.this, data_obj.getString("message"), Toast.LENGTH_SHORT).show();

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CRMProductDetails.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Sends the enquiry form; the submit button is disabled while the request runs and a new
     * verification code is drawn once any response arrives.
     */
    private class CRMEnquiryTask extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_loading_post_enquiry_form.setVisibility(View.VISIBLE);

            button_submit_enquiry.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                MCrypt mCrypt = new MCrypt();
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_KEY")), "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(params[1],"UTF-8");
                data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(params[2],"UTF-8");
                // The parameter order after the token is contact number, email, message, company
                // name, name and subject, matching the execute call in onClick.
                data += "&" + URLEncoder.encode("contact_no", "UTF-8") + "=" + URLEncoder.encode(params[3],"UTF-8");
                data += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(params[4],"UTF-8");
                data += "&" + URLEncoder.encode("message", "UTF-8") + "=" + URLEncoder.encode(params[5],"UTF-8");
                data += "&" + URLEncoder.encode("company_name", "UTF-8") + "=" + URLEncoder.encode(params[6],"UTF-8");
                data += "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(params[7],"UTF-8");
                data += "&" + URLEncoder.encode("subject", "UTF-8") + "=" + URLEncoder.encode(params[8],"UTF-8");

                URL url = new URL(params[0]);

                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(conn.getOutputStream());
                outputStreamWriter.write(data);
                outputStreamWriter.flush();

                BufferedReader b_reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder str_builder = new StringBuilder();
                String line;

                while ((line = b_reader.readLine()) != null) {
                    str_builder.append(line);
                }

                return (str_builder.toString().equals("null") ? "" : str_builder.toString());

            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar_loading_post_enquiry_form.setVisibility(View.GONE);

            button_submit_enquiry.setEnabled(true);

            // The progress bar and button are restored first, so every outcome leaves the form
            // usable again.
            if(result.trim().isEmpty()){
                Toast.makeText(CRMProductDetails.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if(result.startsWith("Exception")){
                Toast.makeText(CRMProductDetails.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            } else {
                Log.i("enquiry", result);
                try{
                    JSONObject obj_enquiry = new JSONObject(result);
                    // On success the contact, email, name, enquiry and subject fields are cleared;
                    // the company name is kept, since it may be locked.
                    if(obj_enquiry.getString("status").equals("1")){
                        editText_contact_number.setText("");
                        editText_email.setText("");
                        editText_name.setText("");
                        editText_enquiry.setText("");
                        editText_subject.setText("");

                        Toast.makeText(CRMProductDetails.this, "Sent Successfully", Toast.LENGTH_SHORT).show();

                        dialog_crm_msg.dismiss();
                    } else {
                        // As in the other tasks, an expired token goes to ActivityRequestCode and
                        // any other failure shows the server's message.
                        JSONObject data_obj = obj_enquiry.getJSONObject("data");
                        if(data_obj.getString("token_expired").equals("1")){
                            arc.onReturnJSONForTokenFailed(CRMProductDetails.this,obj_enquiry);
                        } else {
                            Toast.makeText(CRMProductDetails.this, data_obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(CRMProductDetails.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }

            // Runs after every response, successful or not, so the next submission always needs
            // the newly displayed code.
            onSetRandomVerifiedCode();
        }
    }
}
