/*
 * Shows one customer order fetched from the merchant API by its order id, and lets the customer
 * pay for it or send an enquiry about it. onCreate reads the order extras, builds the screen and
 * two bottom sheets (a bank slip upload form and an enquiry form), then calls onRunMainTask, which
 * starts CRMOrderDetailsTask. That task's response fills the product list and decides which
 * payment or enquiry buttons appear. A slip photo comes either from the gallery picker or from the
 * camera followed by cropping, and its file path is kept in the image view's content description
 * until SubmitBankSlipTask posts it as multipart data. OrderEnquiryTask posts the enquiry form
 * only after the four-digit code typed by the user matches the one shown, and several paths
 * (pull-to-refresh, retry, closing the upload success notice, a cancelled return from the PayPal
 * page) reload the order through onRunMainTask.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import my.com.elbelio.Helper.CheckNetworkStatus;
import my.com.elbelio.Helper.CustomTypefaceSpan;
import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.Helper.MCrypt;
import my.com.elbelio.PhotoProcess.BrowsePicForOne;
import my.com.elbelio.PhotoProcess.CropAction;
import my.com.elbelio.PublicClassCall.ActivityRequestCode;
import my.com.elbelio.PublicClassCall.CustomItemDivider;
import my.com.elbelio.PublicClassCall.NoticeDialog;
import my.com.elbelio.PublicClassCall.SavedCRMData;
import my.com.elbelio.PublicClassCall.SetOrderStatusColor;
import my.com.elbelio.PublicClassCall.Utils;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter.CRMOrderListAdapter;
import my.com.elbelio.RedirectActivities.ContentLoadWebView;
import my.com.elbelio.UniversalVariable;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every clickable view it wires, including those inside its
 * dialogs. It also handles the NoticeDialog cancel callback and swipe-to-refresh. onClick tells
 * the sources apart by comparing view references, so each view field must be bound before its
 * listener is set.
 */
public class CRMOrderDetails extends AppCompatActivity implements View.OnClickListener, NoticeDialog.onSetCancelAction, SwipeRefreshLayout.OnRefreshListener {

    LinearLayout layout_order_content;
    RelativeLayout header_layout, layout_disconnected;
    TextView textView_back_action, textView_bar_title, textView_online_order_id, textView_online_order_date, textView_online_order_status, textView_company_title, textView_email_address, textView_crm_ordered_pro_desc, textView_grant_total_amount, title_payment_method, textView_payment_method, textView_subject_title, textView_back_to_main, textView_contact_number, textView_delivery_address, textView_bank_slip_title, textView_select_catch_photo, textView_select_photo_from_library, textView_send_main_title, number_hint;
    ImageView imageView_more_menu, imageView_close, imageView_bank_slip_screenshot, imageView_close_in_dialog_msg;
    Button button_submit_bank_slip, button_view_attachment, button_submit_enquiry, button_retry;
    AppCompatButton button_action_default, button_action_1, button_action_2;
    SetOrderStatusColor sosc;
    SavedCRMData scd;
    SwipeRefreshLayout layout_swipe_order_list;
    ProgressBar progress_bar_processing, progress_bar_uploading, progressBar_loading_post_enquiry_form;
    RecyclerView recyclerView_all_ordered_items;
    RecyclerView.ItemDecoration decoration;
    LinearLayoutManager llManager;
    ArrayList<HashMap<String, String>> ordered_list;
    CRMOrderListAdapter olAdapter;
    Typeface typefaceICO, typefaceFA;
    BottomSheetDialog dialog, dialogMsg;
    BottomSheetBehavior bsBehavior, bsMsgBehavior;
    View bottomSheetView, bottomMsgView;
    Bundle bundle;
    Utils utils;
    LinearLayout.LayoutParams llParams;
    EditText editText_name, editText_company_name, editText_email, editText_contact_number, editText_subject, editText_enquiry, editText_verification_code;
    AppCompatEditText editText_bank_name, editText_bank_acc, editText_payment_ref_no;
    LinearLayout layout_multiple_action;
    ActivityRequestCode arc;

    Dialog dialogPickPhoto;
    /**
     * Request codes for the two permission prompts and the four startActivityForResult calls.
     * onRequestPermissionsResult and onActivityResult dispatch on these values, so each must stay
     * distinct from the others.
     */
    final int REQUEST_CHOOSE_PHOTO_FROM_STORAGE = 6099, REQUEST_BROWSE_PIC_CODE = 6100, REQUEST_CAMERA_PERMIT_CODE = 6101, REQUEST_CAMERA_CATCH_IMAGE = 6102, REQUEST_NEW_CROPPING = 6103, REQUEST_PAYPAL_ACCESS = 6104;
    Random random;

    /**
     * Intent extra keys a caller uses to pass the order in. onCreate reads each one with
     * bundle.getString, so the caller must put every value as a String.
     */
    public static final String INTENT_ORDER_ID = "order_id", INTENT_ORDER_DATE = "order_date", INTENT_ORDER_GRAND_TOTAL = "order_total", INTENT_ORDER_ID_IN_NUMBER = "order_in_number", INTENT_ORDER_ID_SERIES_NUMBER = "series_number", INTENT_ORDER_DESC = "order_desc";
    /**
     * The first six hold the order extras and stay empty when no extras arrive. bank_slip, paypal
     * and the two show_ flags are overwritten on each order-details response and decide what the
     * payment section and action buttons show.
     */
    String order_id = "", date_value = "", total_value = "", order_in_number = "", order_series_number = "", order_desc = "", bank_slip = "", paypal = "", show_online_mode = "", show_paypal_mode = "";
    /**
     * Recomputed from the show flags on every successful load to pick which of the two payment
     * buttons stays visible. Both start true.
     */
    boolean button_1_visibility = true, button_2_visibility = true;

    /**
     * Keys read from the "data" object of the order-details response. A missing key makes
     * getString throw, which ends in the data-exception toast.
     */
    final String TAG_BANK_SLIP = "bank_slip", TAG_PAYPAL = "paypal", TAG_SHOW_ONLINEBANKING = "show_onlinebanking", TAG_SHOW_PAYPAL = "show_paypal", TAG_PRODUCT = "product";

    /**
     * noticeDialog is shown only after a successful slip upload, and closing it reloads the order.
     * noticeDialogWoExit carries validation and connection notices, and closing it only dismisses
     * it. Both report back through onCancelHandleListener.
     */
    NoticeDialog noticeDialog, noticeDialogWoExit;

    /**
     * Path of the file the camera app is told to write. It is set before the camera starts and
     * handed to the cropper when the capture result comes back, because that result does not carry
     * the path.
     */
    String selectedImagePath = "";
    /**
     * Once true, SubmitBankSlipTask adds the encoded slip image as a multipart part. It is set
     * after an image has been compressed into bytes.
     */
    boolean picTranslated = false;

    /**
     * Receives each random code from onSetRandomVerifiedCode. The enquiry check compares the typed
     * value with number_hint's text, not with this field.
     */
    int verified_code = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_crm_order_sheet);

        // Extras are optional. Without them every order field keeps its empty default, and the
        // request URL is built with an empty order id.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            order_id = bundle.getString(INTENT_ORDER_ID);
            date_value = bundle.getString(INTENT_ORDER_DATE);
            total_value = bundle.getString(INTENT_ORDER_GRAND_TOTAL);
            order_in_number = bundle.getString(INTENT_ORDER_ID_IN_NUMBER);
            order_series_number = bundle.getString(INTENT_ORDER_ID_SERIES_NUMBER);
            order_desc = bundle.getString(INTENT_ORDER_DESC);
        }

        layout_order_content = findViewById(R.id.layout_order_content);
        header_layout = findViewById(R.id.header_layout);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        imageView_more_menu = findViewById(R.id.imageView_more_menu);
        layout_swipe_order_list = findViewById(R.id.layout_swipe_order_list);
        textView_online_order_id = findViewById(R.id.textView_online_order_id);
        textView_online_order_date = findViewById(R.id.textView_online_order_date);
        textView_online_order_status = findViewById(R.id.textView_online_order_status);
        textView_company_title = findViewById(R.id.textView_company_title);
        textView_email_address = findViewById(R.id.textView_email_address);
        textView_contact_number = findViewById(R.id.textView_bank_slip_screenshot_title);
        textView_delivery_address = findViewById(R.id.textView_delivery_address);
        recyclerView_all_ordered_items = findViewById(R.id.recyclerView_all_ordered_items);
        textView_grant_total_amount = findViewById(R.id.textView_grant_total_amount);
        textView_crm_ordered_pro_desc = findViewById(R.id.textView_crm_ordered_pro_desc);

        textView_payment_method = findViewById(R.id.textView_payment_method);
        title_payment_method = findViewById(R.id.title_payment_method);

        button_view_attachment = findViewById(R.id.button_view_attachment);
        textView_back_to_main = findViewById(R.id.textView_back_to_main);
        layout_multiple_action = findViewById(R.id.layout_multiple_action);
        button_action_1 = findViewById(R.id.button_action_1);
        button_action_2 = findViewById(R.id.button_action_2);
        button_action_default = findViewById(R.id.button_action_default);
        progress_bar_processing = findViewById(R.id.progress_bar_processing);
        layout_disconnected = findViewById(R.id.layout_disconnected);
        button_retry = findViewById(R.id.button_retry);

        // Four colours are given for the refresh spinner's animation cycle, all red, so the
        // spinner shows a single colour.
        layout_swipe_order_list.setColorSchemeColors(Color.RED, Color.RED, Color.RED, Color.RED);

        // Layout params given to a payment button when it is the only one shown. Zero width plus
        // weight 6 lets the row's weights size it, with 15-pixel margins on every side.
        llParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParams.setMargins(15, 15, 15, 15);
        llParams.weight = 6;

        // Two icon fonts loaded from assets: the FontAwesome face styles the back link, and the
        // icofont face is applied through spans to the icon characters in the titles and buttons
        // below.
        typefaceFA = FontManager.getTypeface(this, "fontawesome-webfont.ttf");
        typefaceICO = FontManager.getTypeface(this, "icofont.ttf");

        utils = new Utils();
        Utils.darkStatusBar(this, R.color.olive_3D4958);
        header_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.olive_3D4958));
        textView_back_to_main.setTypeface(typefaceFA);
        textView_back_action.setVisibility(View.GONE);
        imageView_more_menu.setVisibility(View.GONE);

        // A vertical manager whose canScrollVertically always returns false, so the product list
        // never scrolls on its own.
        llManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView_all_ordered_items.setLayoutManager(llManager);

        decoration = new CustomItemDivider(ContextCompat.getDrawable(this, R.drawable.fine_line_divider));
        recyclerView_all_ordered_items.addItemDecoration(decoration);

        // The one list instance the adapter keeps a reference to. Reloads clear and refill it in
        // place rather than replacing it, so notifyDataSetChanged reaches the adapter's data.
        ordered_list = new ArrayList<>();

        // SavedCRMData supplies the customer's saved profile (company, email, contact number,
        // address) and the CRM token sent with every request on this screen.
        scd = new SavedCRMData(this);
        sosc = new SetOrderStatusColor(this);

        // The photo source dialog is built once here. Its two options route through onClick to the
        // camera flow or the gallery flow.
        onGeneratePhotoPickingDialog();

        noticeDialog = new NoticeDialog(this);
        // Both notice dialogs register this activity for their cancel callback.
        // onCancelHandleListener tells them apart by checking which one is showing.
        noticeDialog.onGetCancelActionInterface(this);

        noticeDialogWoExit = new NoticeDialog(this);
        noticeDialogWoExit.onGetCancelActionInterface(this);

        // The title combines two extras. For example, order_in_number "#2" and order_id "501" give
        // "#2 Order ID: 501".
        textView_bar_title.setText(order_in_number + " Order ID: " + order_id);
        textView_online_order_id.setText(order_series_number);
        textView_online_order_date.setText(date_value);
        textView_grant_total_amount.setText(total_value);

        textView_company_title.setText(scd.onFindFullCompanyName());
        textView_email_address.setText(scd.onFindEmailAddress());
        textView_contact_number.setText(scd.onFindContactNumber());

        // A non-blank description is shown after a leading "- ", and an empty or blank one shows
        // just "-".
        if (!order_desc.trim().isEmpty())
            textView_crm_ordered_pro_desc.setText("- " + order_desc);
        else
            textView_crm_ordered_pro_desc.setText("-");

        dialog = new BottomSheetDialog(this);
        bottomSheetView = getLayoutInflater().inflate(R.layout.layout_upload_bank_slip, null);
        dialog.setContentView(bottomSheetView);
        // The behavior comes from the inflated view's parent, the sheet container
        // BottomSheetDialog wraps around the content. Setting the peek height to the full screen
        // height makes the sheet open at full height instead of part way.
        bsBehavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
        bsBehavior.setPeekHeight(getResources().getDisplayMetrics().heightPixels);

        dialogMsg = new BottomSheetDialog(this);
        bottomMsgView = getLayoutInflater().inflate(R.layout.enquiry_form, null);
        dialogMsg.setContentView(bottomMsgView);
        bsMsgBehavior = BottomSheetBehavior.from((View) bottomMsgView.getParent());
        bsMsgBehavior.setPeekHeight(getResources().getDisplayMetrics().heightPixels);

        // One callback serves both sheets, and only the hidden state acts. It dismisses the
        // enquiry sheet if that one is showing and otherwise the slip sheet, so a sheet dragged
        // off screen is closed as a dialog too.
        BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                switch (i) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                    case BottomSheetBehavior.STATE_COLLAPSED:
                    case BottomSheetBehavior.STATE_EXPANDED:
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        if (dialogMsg.isShowing())
                            dialogMsg.dismiss();
                        else
                            dialog.dismiss();
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        };

        bsBehavior.setBottomSheetCallback(bottomSheetCallback);
        bsMsgBehavior.setBottomSheetCallback(bottomSheetCallback);

        arc = new ActivityRequestCode();
        random = new Random();

        // These views belong to the bottom-sheet layouts, so they are looked up through each
        // dialog, not through the activity.
        imageView_close = dialog.findViewById(R.id.imageView_close);
        imageView_bank_slip_screenshot = dialog.findViewById(R.id.imageView_bank_slip_screenshot);
        textView_bank_slip_title = dialog.findViewById(R.id.textView_bank_slip_title);
        editText_bank_name = dialog.findViewById(R.id.editText_bank_name);
        editText_bank_acc = dialog.findViewById(R.id.editText_bank_acc);
        editText_payment_ref_no = dialog.findViewById(R.id.editText_payment_ref_no);
        button_submit_bank_slip = dialog.findViewById(R.id.button_submit_bank_slip);
        progress_bar_uploading = dialog.findViewById(R.id.progress_bar_uploading);

        imageView_close_in_dialog_msg = dialogMsg.findViewById(R.id.imageView_close);
        textView_send_main_title = dialogMsg.findViewById(R.id.textView_send_main_title);
        textView_subject_title = dialogMsg.findViewById(R.id.textView_subject_title);
        editText_name = dialogMsg.findViewById(R.id.editText_bank_name);
        editText_company_name = dialogMsg.findViewById(R.id.editText_bank_acc);
        editText_email = dialogMsg.findViewById(R.id.editText_payment_ref_no);
        editText_contact_number = dialogMsg.findViewById(R.id.editText_contact_number);
        editText_subject = dialogMsg.findViewById(R.id.editText_subject);
        editText_enquiry = dialogMsg.findViewById(R.id.editText_enquiry);
        editText_verification_code = dialogMsg.findViewById(R.id.editText_verification_code);
        number_hint = dialogMsg.findViewById(R.id.number_hint);
        button_submit_enquiry = dialogMsg.findViewById(R.id.button_submit_enquiry);
        progressBar_loading_post_enquiry_form = dialogMsg.findViewById(R.id.progressBar_loading_post_enquiry_form);

        // The subject row is made visible for this screen, and its text is prefilled below with
        // the order id.
        textView_subject_title.setVisibility(View.VISIBLE);
        editText_subject.setVisibility(View.VISIBLE);

        // The company field is locked only when the saved profile has it filled in
        if (scd.onFindContactNumber() == null || scd.onFindEmailAddress() == null || scd.onFindEmailAddress().trim().isEmpty()
                || scd.onFindFullCompanyName() == null || scd.onFindFullCompanyName().trim().isEmpty()) {
            // Locking also needs the contact number to be non-null and the email non-blank. When
            // any of these checks fail, the field stays editable and empty for the user to fill.
            editText_company_name.setEnabled(true);
        } else {
            editText_company_name.setText(scd.onFindFullCompanyName());
            editText_company_name.setEnabled(false);
        }

        // Email and contact number are prefilled from the saved profile but stay editable. A
        // successful enquiry clears them along with the other fields.
        editText_email.setText(scd.onFindEmailAddress());
        editText_contact_number.setText(scd.onFindContactNumber());
        // The prefilled subject carries the order id. For example, order "501" gives "Regrading
        // the order (Order ID: 501)".
        editText_subject.setText("Regrading the order (Order ID: " + order_id + ")");

        SpannableString content = new SpannableString(getResources().getString(R.string.send_us_a_message_title) + " " + getResources().getString(R.string.fa_enquiry_send_ico));
        // The icon glyph is the last character of the string, so these three spans cover only that
        // one character: icon font, 1.4 times size and the accent colour. This relies on the icon
        // resource being a single character.
        content.setSpan(new CustomTypefaceSpan("", typefaceICO), content.length() - 1, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new RelativeSizeSpan(1.4f), content.length() - 1, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.deep_blue_424b55)),
                content.length() - 1,
                content.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView_send_main_title.setText(content);

        SpannableString content2 = new SpannableString(getResources().getString(R.string.fa_plane_send_ico) + " " + getResources().getString(R.string.btn_send_message_text));
        // Here the icon is the first character, so the font and 1.2 times size spans run from
        // index 0 to 1.
        content2.setSpan(new CustomTypefaceSpan("", typefaceICO), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content2.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        button_submit_enquiry.setText(content2);

        SpannableString content3 = new SpannableString("Upload Bank Slip " + getResources().getString(R.string.fa_notepad_ico));
        // The notepad icon is appended last, so only the final character gets the icon font.
        content3.setSpan(new CustomTypefaceSpan("", typefaceICO), content3.length() - 1, content3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView_bank_slip_title.setText(content3);

        // The send icon comes first, so the icon font covers index 0 to 1 of "… Submit".
        SpannableString content4 = new SpannableString(getResources().getString(R.string.fa_plane_send_ico) + " Submit");
        content4.setSpan(new CustomTypefaceSpan("", typefaceICO), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        button_submit_bank_slip.setText(content4);

        // Html.fromHtml with a mode flag exists from API 24 (N), and older versions use the
        // one-argument form. The saved address is stored as HTML and shown here as plain text.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView_delivery_address.setText(Html.fromHtml(scd.onFindAddress(), android.text.Html.FROM_HTML_MODE_LEGACY).toString());
        } else {
            textView_delivery_address.setText(Html.fromHtml(scd.onFindAddress()).toString());
        }

        // The first load starts here. Its result is handled on the UI thread in onPostExecute
        // after the listeners below are attached.
        onRunMainTask();

        textView_back_to_main.setOnClickListener(this);
        button_action_1.setOnClickListener(this);
        imageView_close.setOnClickListener(this);
        imageView_bank_slip_screenshot.setOnClickListener(this);
        button_submit_bank_slip.setOnClickListener(this);
        button_view_attachment.setOnClickListener(this);
        button_action_default.setOnClickListener(this);
        imageView_close_in_dialog_msg.setOnClickListener(this);
        button_submit_enquiry.setOnClickListener(this);
        button_action_2.setOnClickListener(this);
        button_retry.setOnClickListener(this);

        layout_swipe_order_list.setOnRefreshListener(this);
    }

    /**
     * Offline, the first failed attempt reveals the disconnected layout, and while it is already
     * showing, further attempts only toast. Order content is hidden either way, and
     * CRMOrderDetailsTask.onPreExecute shows it again and hides the disconnected layout.
     */
    void onRunMainTask() {
        if (CheckNetworkStatus.isNetworkAvailable(this)) {
            // Three task parameters in the order doInBackground reads them: the endpoint URL built
            // from the company and order ids, the device id, and the CRM token.
            new CRMOrderDetailsTask().execute("https://api.merchant-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/order/" + order_id + "/orderDetails", UniversalVariable.android_device_id, scd.onFindCRMToken());
        } else {
            if (layout_disconnected.getVisibility() == View.GONE)
                layout_disconnected.setVisibility(View.VISIBLE);
            else
                Toast.makeText(this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            layout_order_content.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the title and makes the window background transparent so only the
     * dialog_select_image layout is visible.
     */
    void onGeneratePhotoPickingDialog() {
        dialogPickPhoto = new Dialog(this);
        dialogPickPhoto.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPickPhoto.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPickPhoto.setContentView(R.layout.dialog_select_image);

        textView_select_catch_photo = dialogPickPhoto.findViewById(R.id.textView_select_catch_photo);
        textView_select_photo_from_library = dialogPickPhoto.findViewById(R.id.textView_select_photo_from_library);

        textView_select_catch_photo.setOnClickListener(this);
        textView_select_photo_from_library.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back link and the system back button both leave through arc.onReturnBackFromPayPal.
        if (v == textView_back_to_main) {
            arc.onReturnBackFromPayPal(this);
        } else if (v == button_action_1) {
            dialog.show();
        } else if (v == imageView_close) {
            dialog.dismiss();
        } else if (v == imageView_bank_slip_screenshot) {
            dialogPickPhoto.show();
        } else if (v == button_submit_bank_slip) {
            // The image view's content description holds the chosen slip file path. Null or blank
            // means no slip has been picked yet, so nothing is sent.
            if (imageView_bank_slip_screenshot.getContentDescription() == null || imageView_bank_slip_screenshot.getContentDescription().toString().trim().isEmpty()) {
                noticeDialogWoExit.onSetNoticeDialogTitle("Notice", "You haven't submitted bank slip yet");
            } else {
                // Each blank required field gets its own error mark before the combined check, so
                // the user sees every missing field at once. The payment reference may stay empty.
                if (editText_bank_name.getText().toString().trim().isEmpty())
                    editText_bank_name.setError("Please fill up the bank name");

                if (editText_bank_acc.getText().toString().trim().isEmpty())
                    editText_bank_acc.setError("Please fill up the bank account number");

                if (!editText_bank_name.getText().toString().trim().isEmpty() && !editText_bank_acc.getText().toString().trim().isEmpty()) {
                    // Eight parameters in the index order SubmitBankSlipTask.doInBackground reads
                    // them: URL, image path, device id, token, order id, bank name, account
                    // number, payment reference.
                    if (CheckNetworkStatus.isNetworkAvailable(this))
                        new SubmitBankSlipTask().execute("https://api.merchant-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/slip", imageView_bank_slip_screenshot.getContentDescription().toString(), UniversalVariable.android_device_id, scd.onFindCRMToken(), order_id, editText_bank_name.getText().toString().trim(), editText_bank_acc.getText().toString().trim(), editText_payment_ref_no.getText().toString().trim());
                    else
                        noticeDialogWoExit.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
                }
            }

        } else if (v == textView_select_catch_photo) {
            // Runtime permissions exist from API 23. Older versions grant them at install, so the
            // action runs directly.
            if (Build.VERSION.SDK_INT >= 23)
                CapturePicPermission();
            else
                CaptureImageAction();

            // The picker closes at once. The permission prompt or the camera or gallery activity
            // carries on independently.
            dialogPickPhoto.dismiss();
        } else if (v == textView_select_photo_from_library) {
            if (Build.VERSION.SDK_INT >= 23)
                BrowsePicPermission();
            else
                BrowsePicAction();

            dialogPickPhoto.dismiss();
        } else if (v == button_view_attachment) {
            Intent intent = new Intent(this, ContentLoadWebView.class);
            intent.putExtra("intent_title", "");
            // The slip URL comes from the content description CRMOrderDetailsTask sets. The web
            // view gets an empty title.
            intent.putExtra("intent_url", button_view_attachment.getContentDescription().toString());
            this.startActivity(intent);
        } else if (v == button_action_default) {
            // A fresh code is generated each time the enquiry sheet opens.
            onSetRandomVerifiedCode();
            dialogMsg.show();
        } else if (v == imageView_close_in_dialog_msg) {
            dialogMsg.dismiss();
        } else if (v == button_submit_enquiry) {
            if (CheckNetworkStatus.isNetworkAvailable(this)) {
                // All six fields must be non-blank before the code is checked. A blank field shows
                // the incomplete-form notice without changing the code.
                if (!editText_contact_number.getText().toString().trim().isEmpty()
                        && !editText_email.getText().toString().trim().isEmpty()
                        && !editText_enquiry.getText().toString().trim().isEmpty()
                        && !editText_company_name.getText().toString().trim().isEmpty()
                        && !editText_name.getText().toString().trim().isEmpty()
                        && !editText_subject.getText().toString().trim().isEmpty()
                ) {
                    // The trimmed input is compared as text with the zero-padded hint. For
                    // example, typing "42" fails against "0042", and a wrong code toasts and
                    // generates a new one.
                    if (!editText_verification_code.getText().toString().trim().equals(number_hint.getText().toString())) {
                        Toast.makeText(this, "Verification Code is incorrect, please retry", Toast.LENGTH_SHORT).show();
                        onSetRandomVerifiedCode();
                    } else
                        new OrderEnquiryTask().execute("https://api.merchant-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/enquiry", UniversalVariable.android_device_id, scd.onFindCRMToken(), editText_contact_number.getText().toString().trim(), editText_email.getText().toString().trim(), editText_enquiry.getText().toString().trim(), editText_company_name.getText().toString().trim(), editText_name.getText().toString().trim(), editText_subject.getText().toString().trim());
                } else
                    noticeDialogWoExit.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.fill_in_uncompleted_notice));
            } else
                noticeDialogWoExit.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
        } else if (v == button_action_2) {
            Intent intent = new Intent(this, PayPalWebView.class);
            // The PayPal page URL is built from a configured path plus the CRM user id and order
            // id. Its result returns under REQUEST_PAYPAL_ACCESS.
            intent.putExtra("intent_paypal_url", "https://www.shop-portal.example" + UniversalVariable.crm_paypayl_url + "userID=" + UniversalVariable.crm_user_id + "&orderID=" + order_id);
            startActivityForResult(intent, REQUEST_PAYPAL_ACCESS);
        } else if (v == button_retry) {
            onRunMainTask();
        }
    }

    @Override
    public void onCancelHandleListener() {
        // noticeDialog only appears after a successful upload, so closing it reloads the order to
        // show the new payment state and closes the upload sheet. Any other notice is simply
        // dismissed.
        if (noticeDialog.isShowing()) {
            onRunMainTask();
            noticeDialog.dismiss();
            dialog.dismiss();
        } else
            noticeDialogWoExit.dismiss();
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is held for one second and hidden before the reload. The reload shows
        // its own progress bar during the request.
        layout_swipe_order_list.setRefreshing(true);

        new Handler().postDelayed(() -> {
            layout_swipe_order_list.setRefreshing(false);

            onRunMainTask();
        }, 1000);
    }

    /**
     * Runs the order-details request off the UI thread and rebuilds the status, product list,
     * action buttons and payment section from the JSON response.
     */
    private class CRMOrderDetailsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress_bar_processing.setVisibility(View.VISIBLE);

            // to hide the internet disconnect layout
            layout_disconnected.setVisibility(View.GONE);

            layout_order_content.setVisibility(View.VISIBLE);

            // The shared list is emptied and the adapter notified first, so a reload does not
            // append the new products after the old ones.
            if (olAdapter != null && ordered_list.size() > 0) {
                ordered_list.clear();

                olAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String serverURL = params[0];
            String device_id = params[1];
            String token = params[2];

            try {
                MCrypt mCrypt = new MCrypt();
                // Each request includes a hex-encoded value MCrypt produces from a fixed string,
                // sent as "payload" beside the device id and token.
                String enc_pass = MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_SECRET"));

                // Builds a URL-encoded form body of the shape payload=…&device_id=…&token=….
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(enc_pass, "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(device_id, "UTF-8");
                data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(token, "UTF-8");

                URL url = new URL(serverURL);
                URLConnection conn = url.openConnection();

                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                // setDoOutput makes the connection send the body as a POST. The body is written
                // before getInputStream, which sends the request and reads the reply.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // Lines are concatenated without separators, which keeps JSON intact.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                // A body of literal "null" becomes empty so onPostExecute shows the data-empty
                // toast. Any exception becomes text starting with "Exception" so it maps to the
                // connection toast.
                return (sb.toString().equals("null")) ? "" : sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("order", s);

            progress_bar_processing.setVisibility(View.GONE);

            // Empty text, exception text and JSON are handled as three separate outcomes in that
            // order.
            if (s.trim().isEmpty()) {
                Toast.makeText(CRMOrderDetails.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if (s.startsWith("Exception")) {
                Toast.makeText(CRMOrderDetails.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // Only status "1" fills the screen. Any other status falls through to the
                    // token-expiry check.
                    if (jsonObject.getString("status").equals("1")) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        // SetOrderStatusColor receives the raw status value and the status view,
                        // and writes the shown status into that view.
                        sosc.onSetStatusText(data.getString("status"), textView_online_order_status);

                        bank_slip = data.getString(TAG_BANK_SLIP);
                        paypal = data.getString(TAG_PAYPAL);
                        show_online_mode = data.getString(TAG_SHOW_ONLINEBANKING);
                        show_paypal_mode = data.getString(TAG_SHOW_PAYPAL);

                        JSONArray products = data.getJSONArray(TAG_PRODUCT);

                        // Each product becomes a map of strings. Title and details arrive as HTML
                        // and are converted to plain text before the adapter sees them, using the
                        // same API-level split as the address.
                        for (int i = 0; i < products.length(); i++) {
                            JSONObject product = products.getJSONObject(i);

                            HashMap<String, String> hmp = new HashMap<>();
                            hmp.put("id", product.getString("id"));
                            hmp.put("currency", product.getString("currency"));
                            hmp.put("price", product.getString("price"));
                            hmp.put("quantity", product.getString("quantity"));
                            hmp.put("sub_total", product.getString("sub_total"));
                            hmp.put("image", product.getString("image"));
                            hmp.put("thumbnail", product.getString("thumbnail"));
                            hmp.put("category", product.getString("category"));
                            hmp.put("subcategory", product.getString("subcategory"));

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                hmp.put("title", Html.fromHtml(product.getString("title"), android.text.Html.FROM_HTML_MODE_LEGACY).toString());
                                hmp.put("details", Html.fromHtml(product.getString("details"), android.text.Html.FROM_HTML_MODE_LEGACY).toString());
                            } else {
                                hmp.put("title", Html.fromHtml(product.getString("title")).toString());
                                hmp.put("details", Html.fromHtml(product.getString("details")).toString());
                            }

                            ordered_list.add(hmp);
                        }

                        // The adapter is created once with the shared list and mode 1. Later loads
                        // only notify it, since the list object stays the same.
                        if (olAdapter != null)
                            olAdapter.notifyDataSetChanged();
                        else {
                            olAdapter = new CRMOrderListAdapter(CRMOrderDetails.this, ordered_list, 1);
                            recyclerView_all_ordered_items.setAdapter(olAdapter);
                        }

                        // Both flags "0" hides the payment row and shows the enquiry button.
                        // Otherwise the row shows: both "1" shows both buttons, only online
                        // banking "1" shows button 1 alone, and any other combination shows button
                        // 2 alone.
                        if (show_online_mode.equals("0") && show_paypal_mode.equals("0")) {
                            layout_multiple_action.setVisibility(View.GONE);
                            button_action_default.setVisibility(View.VISIBLE);
                        } else {
                            layout_multiple_action.setVisibility(View.VISIBLE);
                            button_action_default.setVisibility(View.GONE);

                            button_1_visibility = show_online_mode.equals("1");
                            button_2_visibility = show_paypal_mode.equals("1");

                            if (button_1_visibility && button_2_visibility) {
                                button_action_1.setVisibility(View.VISIBLE);
                                button_action_2.setVisibility(View.VISIBLE);
                            } else if (button_1_visibility) {
                                button_action_1.setVisibility(View.VISIBLE);
                                button_action_2.setVisibility(View.GONE);

                                // A lone button gets extra right and bottom padding and the
                                // weighted llParams so it fills its share of the row.
                                button_action_1.setPadding(0, 0, 10, 10);
                                button_action_1.setLayoutParams(llParams);
                            } else {
                                button_action_1.setVisibility(View.GONE);
                                button_action_2.setVisibility(View.VISIBLE);

                                button_action_2.setPadding(0, 0, 10, 10);
                                button_action_2.setLayoutParams(llParams);
                            }
                        }

                        // The payment section appears when either a slip URL or a PayPal value
                        // came back. For example, bank_slip "" with paypal set gives "- PayPal"
                        // and no attachment button, while any non-blank slip gives "- Online
                        // Banking" plus the attachment button.
                        if (!bank_slip.trim().isEmpty() || !paypal.trim().isEmpty()) {
                            textView_payment_method.setVisibility(View.VISIBLE);
                            title_payment_method.setVisibility(View.VISIBLE);

                            if (bank_slip.trim().isEmpty()) {
                                title_payment_method.setText("- PayPal");
                                button_view_attachment.setVisibility(View.GONE);
                                // "-" is stored as the attachment target when there is no slip,
                                // while the button itself is hidden.
                                button_view_attachment.setContentDescription("-");
                            } else {
                                title_payment_method.setText("- Online Banking");
                                button_view_attachment.setVisibility(View.VISIBLE);
                                // The slip URL is parked in the content description for onClick to
                                // open in the web view.
                                button_view_attachment.setContentDescription(bank_slip);
                            }
                        } else {
                            textView_payment_method.setVisibility(View.GONE);
                            title_payment_method.setVisibility(View.GONE);
                            button_view_attachment.setVisibility(View.GONE);
                        }
                    } else {
                        // On a failed status, only token_expired "1" acts, by handing the whole
                        // response to arc.onReturnJSONForTokenFailed. Other failures leave the
                        // screen unchanged and show no message.
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.getString("token_expired").equals("1")) {
                            arc.onReturnJSONForTokenFailed(CRMOrderDetails.this, jsonObject);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CRMOrderDetails.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Uploads the slip image with the bank details as a multipart POST and, on success, clears the
     * form and shows the success notice.
     */
    private class SubmitBankSlipTask extends AsyncTask<String, Void, String> {

        /**
         * Part name and encoded bytes for the image, filled in doInBackground. UTF-8 is the
         * charset for every text part.
         */
        String postEditPicName = null;
        byte[] postEditImageBytes;
        Charset inputEncodeSet = Charset.forName("UTF-8");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress_bar_uploading.setVisibility(View.VISIBLE);
            // The submit button stays disabled until onPostExecute, so a second tap cannot start a
            // parallel upload.
            button_submit_bank_slip.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            String serverURL = params[0];
            String ImagePath = params[1];
            String device_id = params[2];
            String token = params[3];
            String order_id_in_bg = params[4];
            String bank_name = params[5];
            String bank_account = params[6];
            String ref_no = params[7];

            try {
                // The cast means the URL must use https. A plain http URL would throw, be caught
                // below, and return "Exception: …".
                HttpsURLConnection connection = (HttpsURLConnection) new URL(serverURL).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Connection", "Keep-Alive");

                // An empty path skips image encoding, and the form is sent without an image part.
                if (ImagePath.trim().isEmpty() || ImagePath.equals("")) {
                    Log.v("No picture", " ~ ");
                } else {
                    // Every upload uses the same fixed file name for the image part.
                    postEditPicName = "_ImageFromAndroid.jpg";

                    // utils.ShrinkBitmap loads a reduced bitmap from the path, which is then
                    // encoded as JPEG at quality 100 into bytes.
                    Bitmap picBitmap = utils.ShrinkBitmap(ImagePath);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    picBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    postEditImageBytes = baos.toByteArray();

                    picTranslated = true;
                }

                // BROWSER_COMPATIBLE mode writes the parts in the plain multipart/form-data layout
                // browsers send.
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                if (picTranslated)
                    entity.addPart("banking_slip", new ByteArrayBody(postEditImageBytes, postEditPicName));

                // payload parts
                MCrypt mCrypt = new MCrypt();
                // The same hex-encoded MCrypt value the other requests send as "payload", here as
                // a text part.
                String enc_val = MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_SECRET"));
                entity.addPart("payload", new StringBody(enc_val, inputEncodeSet));

                // device ID parts
                entity.addPart("device_id", new StringBody(device_id, inputEncodeSet));

                // token parts
                entity.addPart("token", new StringBody(token, inputEncodeSet));

                // order ID parts
                entity.addPart("order_id", new StringBody(order_id_in_bg, inputEncodeSet));

                entity.addPart("bank_name", new StringBody(bank_name, inputEncodeSet));

                entity.addPart("bank_account", new StringBody(bank_account, inputEncodeSet));

                entity.addPart("ref_no", new StringBody(ref_no, inputEncodeSet));

                // Content length and the multipart content type, which includes the boundary, are
                // copied from the entity so the server can split the body. They must be set before
                // getOutputStream, since headers are fixed once output starts.
                connection.addRequestProperty("Content-length", entity.getContentLength() + "");
                connection.addRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());

                OutputStream os = connection.getOutputStream();
                entity.writeTo(os);
                os.close();
                connection.connect();

                // Only HTTP 200 reads the body, and any other status falls through to return null.
                // If reading fails partway, whatever text was read is still returned.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    StringBuilder sb = new StringBuilder();
                    BufferedReader reader = null;

                    try {
                        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        String line;

                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (reader != null)
                                reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    return sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progress_bar_uploading.setVisibility(View.GONE);
            button_submit_bank_slip.setEnabled(true);

            // The enquiry verification code is also refreshed after every upload outcome.
            onSetRandomVerifiedCode();

            Log.i("crm_bank_slip_status", String.valueOf(s));

            // a non-OK response leaves the result null
            if (s != null && s.trim().isEmpty()) {
                Toast.makeText(CRMOrderDetails.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if (s == null || s.startsWith("Exception") || s.equals("null")) {
                Toast.makeText(CRMOrderDetails.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // "data" is read before the status is checked, so a response without it goes
                    // to the data-exception toast whatever its status.
                    JSONObject data = jsonObject.getJSONObject("data");

                    if (jsonObject.getString("status").equals("1")) {
                        // Closing this notice triggers onCancelHandleListener, which reloads the
                        // order and closes the upload sheet.
                        noticeDialog.onSetNoticeDialogTitle("Notice", data.getString("message"));

                        editText_bank_acc.setText("");
                        editText_bank_name.setText("");
                        editText_payment_ref_no.setText("");

                        // Resets the preview to the default image, resized to the view's layout
                        // width and height and center-cropped.
                        Picasso.get()
                                .load(R.drawable.add_product_default)
                                .resize(imageView_bank_slip_screenshot.getLayoutParams().width, imageView_bank_slip_screenshot.getLayoutParams().height)
                                .centerCrop()
                                .into(imageView_bank_slip_screenshot);
                    } else {
                        // A failed upload either hands an expired token to
                        // arc.onReturnJSONForTokenFailed or shows the server's message.
                        if (data.getString("token_expired").equals("1")) {
                            arc.onReturnJSONForTokenFailed(CRMOrderDetails.this, jsonObject);
                        } else
                            Toast.makeText(CRMOrderDetails.this, data.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CRMOrderDetails.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Posts the enquiry form as a URL-encoded POST, then clears and closes the form on success.
     */
    private class OrderEnquiryTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar_loading_post_enquiry_form.setVisibility(View.VISIBLE);
            button_submit_enquiry.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            String serverURL = params[0];
            String device_id = params[1];
            String token = params[2];
            String contact_no = params[3];
            String email = params[4];
            String message = params[5];
            String company_name = params[6];
            String name = params[7];
            String subject = params[8];

            try {
                MCrypt mCrypt = new MCrypt();
                String enc_pass = MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_SECRET"));

                // Nine form fields in the same key=value&… layout as the order request, each name
                // and value URL-encoded as UTF-8.
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(enc_pass, "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(device_id, "UTF-8");
                data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(token, "UTF-8");
                data += "&" + URLEncoder.encode("contact_no", "UTF-8") + "=" + URLEncoder.encode(contact_no, "UTF-8");
                data += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");
                data += "&" + URLEncoder.encode("message", "UTF-8") + "=" + URLEncoder.encode(message, "UTF-8");
                data += "&" + URLEncoder.encode("company_name", "UTF-8") + "=" + URLEncoder.encode(company_name, "UTF-8");
                data += "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
                data += "&" + URLEncoder.encode("subject", "UTF-8") + "=" + URLEncoder.encode(subject, "UTF-8");

                URL url = new URL(serverURL);
                URLConnection conn = url.openConnection();

                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                // As in the order request, literal "null" maps to empty and exceptions to
                // "Exception: …" text.
                return (sb.toString().equals("null")) ? "" : sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressBar_loading_post_enquiry_form.setVisibility(View.GONE);
            button_submit_enquiry.setEnabled(true);

            if (s.trim().isEmpty()) {
                Toast.makeText(CRMOrderDetails.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if (s.startsWith("Exception")) {
                Toast.makeText(CRMOrderDetails.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            } else {
                Log.i("enquiry", s);

                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // Success clears every field except the company name, which may be locked to
                    // the profile value, then closes the sheet. The prefilled email and contact
                    // number are cleared too.
                    if (jsonObject.getString("status").equals("1")) {
                        editText_contact_number.setText("");
                        editText_email.setText("");
                        editText_name.setText("");
                        editText_enquiry.setText("");
                        editText_subject.setText("");

                        Toast.makeText(CRMOrderDetails.this, "Sent Successfully", Toast.LENGTH_SHORT).show();

                        dialogMsg.dismiss();
                    } else {
                        JSONObject data = jsonObject.getJSONObject("data");

                        if (data.getString("token_expired").equals("1")) {
                            arc.onReturnJSONForTokenFailed(CRMOrderDetails.this, jsonObject);
                        } else
                            Toast.makeText(CRMOrderDetails.this, data.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CRMOrderDetails.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }

            // A new code is generated after every outcome, so the code used for one attempt can
            // never be reused.
            onSetRandomVerifiedCode();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
        // result is granted. For example, read granted and write denied gives 0 + (-1) = -1.
        if (requestCode == REQUEST_BROWSE_PIC_CODE) {
            // Index order matches the request array in BrowsePicPermission: read, then write.
            int PermittedCount = grantResults[0] + grantResults[1];

            if (PermittedCount == PackageManager.PERMISSION_GRANTED) {
                BrowsePicAction();
            } else {
                // The rationale check is true after an ordinary denial, which only toasts. When
                // both are false, as after "don't ask again", a dialog offers the app settings
                // page.
                boolean ExternalStorageRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);

                boolean WriteExternalRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (ExternalStorageRequest || WriteExternalRequest) {
                    // user has denied this Permission, remind with a custom message
                    Toast.makeText(this, "Please allow Storage permission so that the app can process the picture", Toast.LENGTH_SHORT).show();
                } else {
                    // user has denied this Permission with "do not show again" enabled, generate custom message to inform that this permission is needed for different purpose.

                    new AlertDialog.Builder(this)
                            .setMessage("Kindly allow Storage permission so that the app can process the picture")
                            .setPositiveButton(getResources().getString(R.string.ok_text), (dialog, which) -> {
                                //User is directed to the Permission Settings Page >> User can Enable the required Permissions manually.

                                Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                // NEW_TASK opens the settings screen in its own task.
                                settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                this.startActivity(settingIntent);

                            })
                            .setNegativeButton(getResources().getString(R.string.permit_cancel), (dialog, which) -> {
                                //Permission is not approved

                                Toast.makeText(this, "Please allow Storage permission so that the app can process the picture", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            })
                            .create()
                            .show();
                }
            }

        } else if (requestCode == REQUEST_CAMERA_PERMIT_CODE) {
            // Three results in the order CapturePicPermission requested them: camera, write
            // storage, read storage.
            int PermittedCount = grantResults[0] + grantResults[1] + grantResults[2];

            if (PermittedCount == PackageManager.PERMISSION_GRANTED) {
                //User has granted the permission

                CaptureImageAction();
            } else {
                // A denied camera gets its own message. Otherwise the camera was granted, so a
                // storage permission caused the failure.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    boolean CameraRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);

                    if (CameraRequest) {
                        // user has denied this Permission, remind with a custom message
                        Toast.makeText(this, "Please allow Camera permission for taking photo", Toast.LENGTH_SHORT).show();
                    } else {
                        // user has denied this Permission with "do not show again" enabled, generate custom message to inform that this permission is needed for different purpose.

                        new AlertDialog.Builder(this)
                                .setMessage("Camera permission is required to be approved for taking photo")
                                .setPositiveButton(getResources().getString(R.string.ok_text), (dialog, which) -> {
                                    //User is directed to the Permission Settings Page >> User can Enable the required Permissions manually.

                                    Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                    settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    this.startActivity(settingIntent);

                                })
                                .setNegativeButton(getResources().getString(R.string.permit_cancel), (dialog, which) -> {
                                    //Permission is not approved

                                    Toast.makeText(this, "Please allow Camera permission for taking photo", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                })
                                .create()
                                .show();
                    }
                } else {
                    // Same rationale logic as the browse branch, with wording about saving and
                    // reading the photo.
                    boolean WriteExternalRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    boolean ExternalStorageRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);

                    if (WriteExternalRequest || ExternalStorageRequest) {
                        // user has denied this Permission, remind with a custom message
                        Toast.makeText(this, "Please allow Storage permission for saving and reading photo", Toast.LENGTH_SHORT).show();
                    } else {
                        // user has denied this Permission with "do not show again" enabled, generate custom message to inform that this permission is needed for different purpose.

                        new AlertDialog.Builder(this)
                                .setMessage("Storage permission is required for reading and saving photo")
                                .setPositiveButton(getResources().getString(R.string.ok_text), (dialog, which) -> {
                                    //User is directed to the Permission Settings Page >> User can Enable the required Permissions manually.

                                    Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                    settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    this.startActivity(settingIntent);

                                })
                                .setNegativeButton(getResources().getString(R.string.permit_cancel), (dialog, which) -> {
                                    //Permission is not approved

                                    Toast.makeText(this, "Please allow Storage permission for saving and reading photo", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                })
                                .create()
                                .show();
                    }
                }
            }
        }
    }

    /**
     * Capturing needs the camera plus both storage permissions, since the camera writes to an
     * external file and the cropper reads it back.
     */
    private void CapturePicPermission() {
        int CameraPermit = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int WriteExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int ReadExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        // Same sum check as onRequestPermissionsResult: anything other than 0 means at least one
        // of the three is missing, and all three are then requested together.
        if (CameraPermit + WriteExternalStorage + ReadExternalStorage != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CAMERA_PERMIT_CODE);
        } else
            CaptureImageAction();
    }

    /**
     * The gallery flow needs read and write storage. When both are already granted, it opens the
     * picker without prompting.
     */
    private void BrowsePicPermission() {
        int readPermit = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        int writePermit = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (readPermit + writePermit != PackageManager.PERMISSION_GRANTED) {
            //ask and accept permission(required API Level 23)

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_BROWSE_PIC_CODE);
        } else
            BrowsePicAction();
    }

    /**
     * BrowsePicForOne returns the chosen file path under INTENT_CATEGORY_IMG, which
     * onActivityResult reads.
     */
    void BrowsePicAction() {
        Intent BrowsePicIntent = new Intent(this, BrowsePicForOne.class);
        startActivityForResult(BrowsePicIntent, REQUEST_CHOOSE_PHOTO_FROM_STORAGE);
    }

    public void CaptureImageAction() {
        //this method is to 'capture new image' and return with image path

        String CropDir = Environment.getExternalStorageDirectory() + File.separator + "/elbelio/";

        File checkFolder = new File(CropDir);

        // mkdir creates only this last folder, directly under the external storage root.
        if (!checkFolder.exists())
            checkFolder.mkdir();

        // The name is the current time in milliseconds followed by "CAPTURE.jpg", so each capture
        // gets a new file.
        String TempPath = Environment.getExternalStorageDirectory() + File.separator + "/elbelio" + File.separator + System.currentTimeMillis() + "CAPTURE.jpg";

        File mediaFile = new File(TempPath);

        // Saved in the field because the camera's result intent does not return the output path.
        selectedImagePath = mediaFile.getPath();

        Intent CaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // resolveActivity returns null when no app can take the capture, and a toast is shown
        // instead.
        if (CaptureIntent.resolveActivity(getPackageManager()) != null) {//handle capture image request for resolving camera unavailability

            //set the system camera to save at File: TempPath which it created above

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri destinationUri = FileProvider.getUriForFile(this, "my.com.elbelio.provider", mediaFile);

                CaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, destinationUri);
            } else
                CaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile));

            startActivityForResult(CaptureIntent, REQUEST_CAMERA_CATCH_IMAGE);
        } else
            Toast.makeText(this, "Capturing image failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CHOOSE_PHOTO_FROM_STORAGE) {
            //received picture from 'Browse Pictures activity'

            if (resultCode == Activity.RESULT_OK) {

                if (data != null) {
                    // The picker's path is loaded with Picasso in RGB_565, which uses half the
                    // memory of ARGB_8888. fit waits for the view's size before decoding.
                    String PhotoPath = data.getStringExtra(BrowsePicForOne.INTENT_CATEGORY_IMG);

                    Uri imageUri = Uri.fromFile(new File(PhotoPath));

                    Picasso.get()
                            .load(imageUri)
                            .config(Bitmap.Config.RGB_565)
                            .fit()
                            .centerInside()
                            .placeholder(R.drawable.image_placeholder)
                            .into(imageView_bank_slip_screenshot);

                    // Storing the path in the content description is what lets the submit button
                    // find and send this file.
                    imageView_bank_slip_screenshot.setContentDescription(PhotoPath);
                }
            }
        } else if (requestCode == REQUEST_CAMERA_CATCH_IMAGE) {

            if (resultCode == RESULT_OK) {
                //received capture image from system camera

                //set the capture image path so that the info can be passed to "cropAction class"

                Intent cropPicIntent = new Intent(CRMOrderDetails.this, CropAction.class);
                // The cropper receives the path the camera wrote, and the position extra is passed
                // as a fixed value.
                cropPicIntent.putExtra("cropped_img_path", selectedImagePath);

                //after processing return backs, this position is help to set the image at that desired position
                cropPicIntent.putExtra("cropped_img_position", -727379968);
                // Cropping returns under REQUEST_NEW_CROPPING with the cropped file path.
                startActivityForResult(cropPicIntent, REQUEST_NEW_CROPPING);
            }
        } else if (requestCode == REQUEST_NEW_CROPPING) {

            if (resultCode == RESULT_OK) {
                //received cropped image from cropAction
                if (data != null) {
                    // The cropped file path comes back under CropAction.SendBackPath and is shown
                    // and stored the same way as a gallery pick.
                    String PhotoPath = data.getStringExtra(CropAction.SendBackPath);

                    Uri imageUri = Uri.fromFile(new File(PhotoPath));

                    Picasso.get()
                            .load(imageUri)
                            .config(Bitmap.Config.RGB_565)
                            .fit()
                            .centerInside()
                            .placeholder(R.drawable.image_placeholder)
                            .into(imageView_bank_slip_screenshot);

                    imageView_bank_slip_screenshot.setContentDescription(PhotoPath);
                }
            }
        } else if (requestCode == REQUEST_PAYPAL_ACCESS) {
            // Leaving the PayPal page (CRM_RETURN_CANCELLED) triggers a reload, so the order status
            // shown matches any payment made there.
            if (resultCode == ActivityRequestCode.CRM_RETURN_CANCELLED)
                onRunMainTask();
        }
    }

    /**
     * Clears the typed code and shows a new one. nextInt(9999) yields 0 to 9998, and %04d pads it
     * to four digits, so 42 shows as "0042" and 9998 as "9998".
     */
    private void onSetRandomVerifiedCode() {
        editText_verification_code.setText("");

        verified_code = random.nextInt(9999);

        String formatted = String.format("%04d", verified_code);
        number_hint.setText(formatted);
    }

    @Override
    public void onBackPressed() {
        // System back uses the same exit as the back link, through arc.onReturnBackFromPayPal.
        arc.onReturnBackFromPayPal(this);
    }

}
