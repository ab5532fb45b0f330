/*
 * Shows and edits a lucky-campaign member's profile, and offers sign-out and links to related
 * screens. onCreate binds the views, applies an optional theme colour, prepares the logout
 * confirmation and starts MemberInfoTask to fill the form. Three AsyncTasks post a form-encoded
 * body to a merchant endpoint built from UniversalVariable.company_id and handle the JSON reply on
 * the UI thread. The tasks share state: the progress bar, static fields on UniversalVariable,
 * MainActivity and LuckyCampaignList, and the isDialogClickToCancel flag. That flag decides
 * whether cancelling the NoticeDialog ends this screen with RESULT_VERIFIED_FAILED.
 */
package my.com.elbelio.RedirectActivities.LuckyCampaign;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import my.com.elbelio.Helper.CheckNetworkStatus;
import my.com.elbelio.Helper.CustomTypefaceSpan;
import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.Helper.MCrypt;
import my.com.elbelio.MainActivity;
import my.com.elbelio.PublicClassCall.NoticeDialog;
import my.com.elbelio.PublicClassCall.StatusBarCustom;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.IntentFragActivity;
import my.com.elbelio.UniversalVariable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and as the NoticeDialog cancel callback, so one
 * onClick and one onCancelHandleListener serve the whole screen.
 */
public class UpdateInfo extends AppCompatActivity implements View.OnClickListener, NoticeDialog.onSetCancelAction{
    //Claim TypeFaces
    Typeface typeface;
    Typeface typefaceIco;

    //Claim View
    RelativeLayout layout_header_bar;
    TextView textView_back_action;
    TextView textView_bar_title;
    ImageView imageView_more_menu;
    EditText editText_name;
    EditText editText_email;
    TextView textView_phone_number_string;
    EditText editText_address;
    Button button_update;
    Button button_shake_records;
    Button button_lucky_moment;
    ProgressBar progressBar_update;
    Button button_log_out;
    TextView textView_phone_verified_state;

    //Claim Invoke
    AlertDialog.Builder builder;


    //Claim things
    public final String TAG_UPDATE_NAME = "name";
    public final String TAG_UPDATE_EMAIL = "email";
    public final String TAG_UPDATE_HPHONE = "handphone";
    public final String TAG_UPDATE_ADDRESS = "address";
    public final String TAG_BANNED_PHONE = "banned_phone";
    public final String TAG_UPDATE_ACTIVE = "active";
    public final String TAG_FAILED_VERIFIED = "phone_verified";
    public final String TAG_SUCCESS_VERIFIED = "verified";

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; only
     * 4000 is used by a launch in this class.
     */
    final int RESULT_CHANGE_PASSWORD = 3000;
    final int RESULT_REDEEM_VERIFIED = 4000;

    NoticeDialog noticeDialog;
    /**
     * When true, cancelling the notice dialog finishes this activity with RESULT_VERIFIED_FAILED;
     * when false, cancelling only closes the dialog.
     */
    boolean isDialogClickToCancel;

    public UpdateInfo() {
        isDialogClickToCancel = false;
    }

    String theme_color;

    StatusBarCustom sbCustom;
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_information);

        // The extras may be missing, and then theme_color stays null and the default header colour
        // is used below.
        bundle = getIntent().getExtras();
        if(bundle != null) {
            theme_color = bundle.getString("theme_color");
        }

        //Get view id
        layout_header_bar = findViewById(R.id.layout_header_bar);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        imageView_more_menu = findViewById(R.id.imageView_more_menu);
        editText_name = findViewById(R.id.editText_bank_name);
        editText_email = findViewById(R.id.editText_payment_ref_no);
        textView_phone_number_string = findViewById(R.id.textView_phone_number_string);
        textView_phone_verified_state = findViewById(R.id.textView_phone_verified_state);
        editText_address = findViewById(R.id.editText_address);
        button_update = findViewById(R.id.button_update);
        button_shake_records = findViewById(R.id.button_shake_records);
        button_lucky_moment = findViewById(R.id.button_lucky_moment);
        progressBar_update = findViewById(R.id.progressBar_update);
        button_log_out = findViewById(R.id.button_log_out);

        // A blank or whitespace-only colour string counts as no theme, so parseColor is never
        // called on it.
        if(theme_color != null && !theme_color.trim().isEmpty()) {
            layout_header_bar.setBackgroundColor(Color.parseColor(theme_color));
            sbCustom = new StatusBarCustom(UpdateInfo.this,theme_color);

            Drawable drawable = ContextCompat.getDrawable(UpdateInfo.this,R.drawable.border_slight_radius);
            if(drawable != null) {
                // Inserting E6 after the hash turns a six-digit colour such as #3366FF into
                // #E63366FF, the same RGB with alpha 0xE6 (230 of 255, about 90% opaque), tinted
                // onto the update button's background.
                drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(theme_color.replace("#","#E6")), PorterDuff.Mode.SRC_IN));
                button_update.setBackground(drawable);
            }
        }
        else {
            layout_header_bar.setBackgroundColor(UniversalVariable.default_color);
        }

        //Declaring TypeFaces
        typeface = FontManager.getTypeface(UpdateInfo.this,"fontawesome-webfont.ttf");
        typefaceIco = FontManager.getTypeface(UpdateInfo.this, "icofont.ttf");

        //Setting Initial Data TypeFaces And OnClick Listener
        textView_back_action.setTypeface(typeface);
        textView_bar_title.setText(getResources().getString(R.string.user_information));
        imageView_more_menu.setVisibility(View.INVISIBLE);

        // The dialog is created once and reused by all three tasks, and this activity is
        // registered as its cancel handler before any task can show it.
        noticeDialog = new NoticeDialog(this);
        onSetCancelTakeAction(noticeDialog);

        SpannableString shake_record_text = new SpannableString(getResources().getString(R.string.fa_history_ico) + " "
                + getResources().getString(R.string.shake_record_text));

        // Both spans cover only index 0, so only the leading icon character gets the icon font and
        // 1.4x size, and the label after the space keeps the button's normal style.
        shake_record_text.setSpan(new CustomTypefaceSpan("", typefaceIco),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        shake_record_text.setSpan(new RelativeSizeSpan(1.4f),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        button_shake_records.setText(shake_record_text);

        SpannableString lucky_moment_text = new SpannableString(getResources().getString(R.string.fa_star_ico) + " "
                + getResources().getString(R.string.lucky_moment_text));

        lucky_moment_text.setSpan(new CustomTypefaceSpan("", typefaceIco),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lucky_moment_text.setSpan(new RelativeSizeSpan(1.4f),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        button_lucky_moment.setText(lucky_moment_text);

        // The verified label is built the same way with the other icon font, and the green colour
        // applies only to the leading check glyph.
        SpannableString phone_verified_state = new SpannableString(getResources().getString(R.string.fa_circled_check) + " " + "Verified");
        phone_verified_state.setSpan(new CustomTypefaceSpan("", typeface),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        phone_verified_state.setSpan(new ForegroundColorSpan(ContextCompat.getColor(UpdateInfo.this, R.color.operational_green)),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView_phone_verified_state.setText(phone_verified_state);

        SpannableString log_out_text = new SpannableString(getResources().getString(R.string.fa_log_out_ico) + " " + getResources().getString(R.string.button_text_log_out));
        log_out_text.setSpan(new CustomTypefaceSpan("", typefaceIco),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        log_out_text.setSpan(new RelativeSizeSpan(1.1f),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        button_log_out.setText(log_out_text);

        //Setting OnClick Listeners
        textView_back_action.setOnClickListener(this);
        button_update.setOnClickListener(this);
        button_shake_records.setOnClickListener(this);
        button_lucky_moment.setOnClickListener(this);
        button_log_out.setOnClickListener(this);

        //Call Methods To Set Up
        onSignOutPrompt();
        onRunMainTask();
    }

    /**
     * Builds the confirmation dialog without showing it; onClick shows it each time the log out
     * button is pressed. Yes runs SignOutTask when online, and No only dismisses.
     */
    void onSignOutPrompt() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        if (CheckNetworkStatus.isNetworkAvailable(UpdateInfo.this)) {
                            // The network check happens when Yes is pressed, not when the dialog
                            // was built, so the connection state at that moment decides.
                            new SignOutTask().execute("https://www.api-host.example/customer/native_api/v2/merchant/"
                                    + UniversalVariable.company_id + "/logout");
                        }
                        else {
                            Toast.makeText(UpdateInfo.this,
                                    getResources().getString(R.string.check_connection),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        builder = new AlertDialog.Builder(UpdateInfo.this);
        // Both buttons share one listener, which tells them apart by the which argument.
        builder.setMessage("Are you sure you want to logout?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener);
    }

    /**
     * Loads the member profile into the form. It is called from onCreate, after a successful
     * change-password result, and after a failed update, so the fields can be refilled from the
     * server.
     */
    void onRunMainTask() {
        if (CheckNetworkStatus.isNetworkAvailable(UpdateInfo.this)) {
            new MemberInfoTask().execute("https://www.api-host.example/customer/native_api/v2/merchant/"
                    + UniversalVariable.company_id + "/shake_campaign/member/info");

            // The update button is enabled only when a connection was present at load time;
            // offline it is disabled until this method runs again online.
            button_update.setEnabled(true);
        }
        else {
            Toast.makeText(UpdateInfo.this,
                    getResources().getString(R.string.check_connection),Toast.LENGTH_SHORT).show();
            button_update.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {

        // Views are compared by reference against the bound fields, so each listener registered in
        // onCreate must map to one branch here.
        if(v == button_lucky_moment) {
            Intent luckyMomentList = new Intent(this, LuckyMomentList.class);
            luckyMomentList.putExtra("theme_color",theme_color);

            // Started for a result with request code 4000, so onActivityResult can react to a
            // failed verification or a completed redemption on that screen.
            startActivityForResult(luckyMomentList,RESULT_REDEEM_VERIFIED);
        }
        else if(v == textView_back_action) {
            finish();
        }
        else if(v == button_shake_records) {
            // The shake record screen gets the theme under the key color_intent, not theme_color,
            // and no result is expected back.
            Intent intent = new Intent(this, IntentFragActivity.class);
            intent.putExtra("data_type","shake_record");
            intent.putExtra("color_intent", theme_color);

            startActivity(intent);
        }
        else if(v == button_update) {
            if(CheckNetworkStatus.isNetworkAvailable(UpdateInfo.this)) {
                // Arguments are the URL at index 0, then trimmed name, email, phone text and
                // address at 1 to 4; doInBackground reads them in that order.
                new UpdateMemberTask().execute("https://www.api-host.example/customer/native_api/v2/merchant/"
                        + UniversalVariable.company_id
                        + "/shake_campaign/member/update",
                        editText_name.getText().toString().trim(),
                        editText_email.getText().toString().trim(),
                        textView_phone_number_string.getText().toString().trim(),
                        editText_address.getText().toString().trim());
            }
            else {
                Toast.makeText(UpdateInfo.this,getResources().getString(R.string.check_connection),
                        Toast.LENGTH_SHORT).show();
            }
        }
        else if(v == button_log_out) {
            // The builder from onSignOutPrompt can be shown again, and each press creates a new
            // dialog from it.
            builder.show();
        }
    }

    /**
     * Hands this activity to the dialog as its onSetCancelAction, so the dialog's cancel leads
     * back to onCancelHandleListener.
     */
    private void onSetCancelTakeAction(NoticeDialog closeNoDataDialog) {
        closeNoDataDialog.onGetCancelActionInterface(this);
    }

    @Override
    public void onCancelHandleListener() {
        // With the flag false, as after a successful update, cancelling leaves the user on this
        // screen.
        if (isDialogClickToCancel) {
            setResult(UniversalVariable.RESULT_VERIFIED_FAILED, new Intent());
            finish();
        }
    }

    //After successfully redeemed
    public void onCancelFromRedeem() {
        // Marks the member as inactive for the other screens before finishing, so they see status
        // "0" when they resume. RESULT_VERIFIED_BACK_TO_BEGINNING is passed on to the caller.
        MainActivity.member_status = "0";
        LuckyCampaignList.member_status = "0";

        setResult(UniversalVariable.RESULT_VERIFIED_BACK_TO_BEGINNING, new Intent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled or failed result for this request leaves the form as it is.
        if(requestCode == RESULT_CHANGE_PASSWORD) {
            if(resultCode == RESULT_OK) {
                onRunMainTask();
            }
        }
        else if(requestCode == RESULT_REDEEM_VERIFIED) {
            // A verification failure from the lucky moment screen is passed up the chain: the flag
            // is set and the cancel handler is called directly, so this activity also finishes
            // with RESULT_VERIFIED_FAILED.
            if(resultCode == UniversalVariable.RESULT_VERIFIED_FAILED) {
                isDialogClickToCancel = true;
                onCancelHandleListener();
            }
            else if(resultCode == UniversalVariable.RESULT_VERIFIED_BACK_TO_BEGINNING) {
                onCancelFromRedeem();
            }
        }
    }

    /**
     * Fetches the member record. The outcome sets the form fields, updates UniversalVariable
     * state, or shows a notice that sends the user back.
     */
    private class MemberInfoTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar_update.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String data = "";

            try {
                MCrypt mCrypt = new MCrypt();
                // The body has two form pairs: payload, the hex of an MCrypt-encrypted constant,
                // and device_id. Both are URL-encoded as UTF-8.
                String payload = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_KEY")), "UTF-8");
                payload += "&" + URLEncoder.encode("device_id", "UTF-8") + "="
                        + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");

                // Both timeouts are 15 seconds; a timeout throws and is turned into the Exception
                // string below.
                URLConnection conn = new URL(params[0]).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(payload);
                wr.flush();

                StringBuilder sb = new StringBuilder();
                // readLine drops line breaks, so a reply spread over several lines is joined into
                // one string before JSON parsing.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = null;

                // Read Server Response
                while((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line);
                }

                data = sb.toString();
                // A literal body of null becomes empty, which onPostExecute treats the same as no
                // data.
                data = data.equals("null") ? "" : data;
            } catch (Exception e) {
                e.printStackTrace();
                // Failures are returned as text starting with Exception, and onPostExecute uses
                // that prefix to tell them apart from a server reply.
                data = "Exception: " + e.getMessage();
            }

            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressBar_update.setVisibility(View.GONE);

            Log.i("member_info", s);

            // Three inputs give the failed-reach toast: null, an Exception string, or a blank
            // reply. Anything else is parsed as JSON, and malformed JSON or missing keys give the
            // Data error toast.
            if (s != null && !s.startsWith("Exception") && !s.trim().isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String info_status = jsonObject.getString("status");
                    jsonObject = jsonObject.getJSONObject("data");
                    // active and banned_phone are read from data before status is checked, so a
                    // reply without them fails as a data error even when status is not 1.
                    UniversalVariable.shake_account = jsonObject.getString(TAG_UPDATE_ACTIVE);
                    UniversalVariable.banned_phone = jsonObject.getString(TAG_BANNED_PHONE);

                    // The outcome depends on status, then active, then verified. Take status "1":
                    // active "1" with verified "1" fills the form; active "1" with another
                    // verified value tells the user the account is active on another phone; any
                    // other active value shows the banned notice.
                    if (info_status.equals("1")) {
                        if(UniversalVariable.shake_account.equals("1")) {
                            UniversalVariable.phone_verified_state = jsonObject.getString(TAG_SUCCESS_VERIFIED);

                            // The phone and address are filled only when their keys are present,
                            // while name and email are required and throw if absent.
                            if(UniversalVariable.phone_verified_state.equals("1")) {
                                // Handle member account create success after verified phone
                                if(jsonObject.has(TAG_UPDATE_HPHONE)) {
                                    textView_phone_number_string.setText(jsonObject.getString(TAG_UPDATE_HPHONE));
                                }
                                if(jsonObject.has(TAG_UPDATE_ADDRESS)) {
                                    editText_address.setText(jsonObject.getString(TAG_UPDATE_ADDRESS));
                                }
                                editText_name.setText(jsonObject.getString(TAG_UPDATE_NAME));
                                editText_email.setText(jsonObject.getString(TAG_UPDATE_EMAIL));
                            }
                            else {
                                // Handle for used phone to activate account to another phone
                                MainActivity.member_status = "0";
                                LuckyCampaignList.member_status = "0";

                                // Setting the flag after the notice means cancelling it finishes
                                // this screen with a failed-verification result.
                                noticeDialog.onSetNoticeDialogTitle(
                                        "",
                                        getResources().getString(R.string.activate_in_another_phone)
                                );

                                isDialogClickToCancel = true;
                            }
                        }
                        else {
                            // Handler for banned phone
                            UniversalVariable.phone_verified_state = jsonObject.getString(TAG_FAILED_VERIFIED);
                            // The phone_verified value is stored before the notice, and the notice
                            // text fills the banned_phone value into the format string.
                            MainActivity.member_status = "0";
                            LuckyCampaignList.member_status = "0";

                            noticeDialog.onSetNoticeDialogTitle(
                                    "",
                                    String.format(getResources().getString(R.string.banned_phone_notice), jsonObject.getString(TAG_BANNED_PHONE))
                            );

                            isDialogClickToCancel = true;
                        }
                    }
                    else {
                        // jsonObject was already replaced by the data object above, so errors is
                        // read from inside data, not from the top level.
                        Toast.makeText(UpdateInfo.this,
                                "Error(s): " + jsonObject.getString("errors"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.i("error", e.getMessage());
                    Toast.makeText(UpdateInfo.this, "Data error",
                            Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(UpdateInfo.this,
                        getResources().getString(R.string.failed_reached_data),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the edited profile and reports the result in the notice dialog. On failure it reloads
     * the member info.
     */
    private class UpdateMemberTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar_update.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String data = "";

            try {
                MCrypt mCrypt = new MCrypt();
                String payload = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_KEY")), "UTF-8");
                payload += "&" + URLEncoder.encode("device_id", "UTF-8") + "="
                        + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");
                // Four fields are appended after the two common ones, with the same keys as the
                // TAG constants, taken from params 1 to 4.
                payload += "&" + URLEncoder.encode(TAG_UPDATE_NAME, "UTF-8") + "="
                        + URLEncoder.encode(params[1], "UTF-8");
                payload += "&" + URLEncoder.encode(TAG_UPDATE_EMAIL, "UTF-8") + "="
                        + URLEncoder.encode(params[2], "UTF-8");
                payload += "&" + URLEncoder.encode(TAG_UPDATE_HPHONE, "UTF-8") + "="
                        + URLEncoder.encode(params[3], "UTF-8");
                payload += "&" + URLEncoder.encode(TAG_UPDATE_ADDRESS, "UTF-8") + "="
                        + URLEncoder.encode(params[4], "UTF-8");

                URLConnection conn = new URL(params[0]).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(payload);
                wr.flush();

                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = null;

                // Read Server Response
                while((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line);
                }

                data = sb.toString();
                data = data.equals("null") ? "" : data;
            } catch (Exception e) {
                e.printStackTrace();
                data = "Exception: " + e.getMessage();
            }

            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressBar_update.setVisibility(View.GONE);

            Log.i("update_info_result", s);
            if (s != null && !s.startsWith("Exception") && !s.trim().isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String edit_status = jsonObject.getString("status");

                    // On success the flag is cleared, so dismissing the confirmation keeps the
                    // user on this screen.
                    if (edit_status.equals("1")) {
                        noticeDialog.onSetNoticeDialogTitle("Update","Your user information has been updated");
                        isDialogClickToCancel = false;
                    }
                    else {
                        // Any status other than "1" marks the member inactive for MainActivity and
                        // LuckyCampaignList before the details are checked.
                        MainActivity.member_status = "0";
                        LuckyCampaignList.member_status = "0";

                        // The error notice is shown only when data is a JSON object. A missing
                        // data key throws and ends in the Data error toast, so the reload below is
                        // skipped.
                        if (jsonObject.get("data") instanceof JSONObject) {
                            jsonObject = jsonObject.getJSONObject("data");

                            noticeDialog.onSetNoticeDialogTitle("",jsonObject.getString("errors"));
                            isDialogClickToCancel = true;
                        }

                        // The reload runs whether or not an error notice was shown, so the form
                        // goes back to the server's values.
                        onRunMainTask();
                    }
                } catch (JSONException e) {
                    Log.i("error", e.getMessage());
                    Toast.makeText(UpdateInfo.this,
                            "Data error",
                            Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(UpdateInfo.this,
                        getResources().getString(R.string.failed_reached_data),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Logs the member out on the server. On success it marks them inactive and shows a notice
     * whose cancel closes this screen.
     */
    private class SignOutTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar_update.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String data = "";

            try {
                MCrypt mCrypt = new MCrypt();
                String payload = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_KEY")), "UTF-8");
                payload += "&" + URLEncoder.encode("device_id", "UTF-8") + "="
                        + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");

                URLConnection conn = new URL(params[0]).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(payload);
                wr.flush();

                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = null;

                // Read Server Response
                while((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line);
                }

                data = sb.toString();
                data = data.equals("null") ? "" : data;
            } catch (Exception e) {
                e.printStackTrace();
                data = "Exception: " + e.getMessage();
            }

            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressBar_update.setVisibility(View.GONE);

            Log.i("log_out_result", s);

            // Replies are checked the same way as in the other tasks: null, Exception text or
            // blank gives the failed-reach toast.
            if (s != null && !s.startsWith("Exception") && !s.trim().isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.getString("status");

                    // Only status "1" counts as success; any other value leaves the member state
                    // unchanged and shows a toast.
                    if(status.equals("1")) {
                        MainActivity.member_status = "0";
                        LuckyCampaignList.member_status = "0";

                        noticeDialog.onSetNoticeDialogTitle(getResources().getString(R.string.logout_success_title),
                                getResources().getString(R.string.logout_success_text));
                        // The flag is set after the notice, so cancelling it returns
                        // RESULT_VERIFIED_FAILED to the caller and ends this screen.
                        isDialogClickToCancel = true;
                    }
                    else {
                        Toast.makeText(UpdateInfo.this, "Sign out failed",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.i("error", e.getMessage());
                    Toast.makeText(UpdateInfo.this, "Data error",
                            Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(UpdateInfo.this,
                        getResources().getString(R.string.failed_reached_data),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
