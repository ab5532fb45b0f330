/*
 * Shows a CRM company's name, email, person in charge, mobile and address, received as intent
 * extras, and lets the user change the account password. onCreate binds views, applies icon fonts
 * and fills the fields. onClick either closes the screen or validates the three password fields.
 * When all are filled and the new and confirm entries match, CRMChangePassTask posts the form in
 * the background. onPostExecute then parses the JSON reply, passing success to ActivityRequestCode
 * and showing the server message or an error toast otherwise.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import my.com.elbelio.Helper.CheckNetworkStatus;
import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.Helper.MCrypt;
import my.com.elbelio.PublicClassCall.ActivityRequestCode;
import my.com.elbelio.PublicClassCall.NoticeDialog;
import my.com.elbelio.PublicClassCall.SavedCRMData;
import my.com.elbelio.PublicClassCall.Utils;
import my.com.elbelio.R;
import my.com.elbelio.UniversalVariable;

import org.json.JSONException;
import org.json.JSONObject;

public class CRMAccChangePass extends AppCompatActivity implements View.OnClickListener, NoticeDialog.onSetCancelAction {

    Bundle bundle;
    /**
     * These default to empty strings. When extras exist, each getString replaces its default and
     * yields null for a key that was not put.
     */
    String crm_com_name = "", crm_com_email = "", crm_com_person_in_charge = "", crm_com_mobile = "", crm_com_address = "";

    public static final String INTENT_CRM_NAME = "crm_name";
    public static final String INTENT_CRM_EMAIL = "crm_email";
    public static final String INTENT_CRM_PERSON_IN_CHARGE = "crm_person_in_charge";
    public static final String INTENT_CRM_MOBILE = "crm_mobile";
    public static final String INTENT_CRM_ADDRESS = "crm_address";

    RelativeLayout layout_header_menu;
    TextView textView_back_action, textView_bar_title;
    ImageView imageView_more_menu;

    AppCompatTextView icon_building, icon_envelop, icon_pair_person, icon_mobile, icon_address;
    TextView textView_crm_company_name_value, textView_crm_company_email_value, textView_crm_person_in_charge_value, textView_crm_contact_title_value, textView_crm_address_title_value, textView_logo_lock, textView_logo_lock_2, textView_logo_lock_3;
    EditText editText_com_old_password, editText_com_new_password, editText_com_confirm_password;
    AppCompatButton button_submit_change_pass;
    ProgressBar progressBar_loading_post;

    Typeface typefaceFA, typefaceIco, typefaceIcoNew;

    ActivityRequestCode arc;
    NoticeDialog noticeDialog;

    SavedCRMData scData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_crm_manage_info);
        Utils.darkStatusBar(CRMAccChangePass.this, R.color.olive_3D4958);

        // Without extras, the fields keep their empty defaults and the screen still renders.
        bundle = getIntent().getExtras();
        if(bundle != null) {
            crm_com_name = bundle.getString(INTENT_CRM_NAME);
            crm_com_email = bundle.getString(INTENT_CRM_EMAIL);
            crm_com_person_in_charge = bundle.getString(INTENT_CRM_PERSON_IN_CHARGE);
            crm_com_mobile = bundle.getString(INTENT_CRM_MOBILE);
            crm_com_address = bundle.getString(INTENT_CRM_ADDRESS);
        }

        layout_header_menu = findViewById(R.id.layout_header_menu);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        imageView_more_menu = findViewById(R.id.imageView_more_menu);

        icon_building = findViewById(R.id.icon_building);
        icon_envelop = findViewById(R.id.icon_envelop);
        icon_pair_person = findViewById(R.id.icon_pair_person);
        icon_mobile = findViewById(R.id.icon_mobile);
        icon_address = findViewById(R.id.icon_address);

        textView_crm_company_name_value = findViewById(R.id.textView_crm_company_name_value);
        textView_crm_company_email_value = findViewById(R.id.textView_crm_company_email_value);
        textView_crm_person_in_charge_value = findViewById(R.id.textView_crm_person_in_charge_value);
        textView_crm_contact_title_value = findViewById(R.id.textView_crm_contact_title_value);
        textView_crm_address_title_value = findViewById(R.id.textView_crm_address_title_value);

        textView_logo_lock = findViewById(R.id.textView_logo_lock);
        textView_logo_lock_2 = findViewById(R.id.textView_logo_lock_2);
        textView_logo_lock_3 = findViewById(R.id.textView_logo_lock_3);

        editText_com_old_password = findViewById(R.id.editText_com_old_password);
        editText_com_new_password = findViewById(R.id.editText_com_new_password);
        editText_com_confirm_password = findViewById(R.id.editText_com_confirm_password);

        button_submit_change_pass = findViewById(R.id.button_submit_change_pass);
        progressBar_loading_post = findViewById(R.id.progressBar_loading_post);

        // Loaded once here and applied below to the back arrow, the five field icons and the three
        // lock logos.
        typefaceFA = FontManager.getTypeface(CRMAccChangePass.this, "fontawesome-webfont.ttf");
        typefaceIco = FontManager.getTypeface(CRMAccChangePass.this, "icofont.ttf");
        typefaceIcoNew = FontManager.getTypeface(CRMAccChangePass.this, "latest-icofont.ttf");

        textView_back_action.setTypeface(typefaceFA);

        icon_building.setTypeface(typefaceFA);
        icon_envelop.setTypeface(typefaceIcoNew);
        icon_pair_person.setTypeface(typefaceIcoNew);
        icon_mobile.setTypeface(typefaceIco);
        icon_address.setTypeface(typefaceFA);

        textView_logo_lock.setTypeface(typefaceFA);
        textView_logo_lock_2.setTypeface(typefaceFA);
        textView_logo_lock_3.setTypeface(typefaceFA);

        arc = new ActivityRequestCode();
        noticeDialog = new NoticeDialog(CRMAccChangePass.this);
        // Passes this activity to the dialog as its onSetCancelAction handler.
        noticeDialog.onGetCancelActionInterface(CRMAccChangePass.this);

        layout_header_menu.setBackgroundColor(ContextCompat.getColor(CRMAccChangePass.this, R.color.olive_3D4958));
        textView_bar_title.setText("Manage Info");
        imageView_more_menu.setVisibility(View.GONE);

        // Supplies the stored CRM token, which is read at submit time through onFindCRMToken.
        scData = new SavedCRMData(CRMAccChangePass.this);

        textView_crm_company_name_value.setText(crm_com_name);
        textView_crm_company_email_value.setText(crm_com_email);
        textView_crm_person_in_charge_value.setText(crm_com_person_in_charge);
        textView_crm_contact_title_value.setText(crm_com_mobile);

        // The address is parsed as HTML and then turned into plain text with toString, so markup
        // and styling are dropped. API 24 and later use the overload with flags; older versions
        // use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView_crm_address_title_value .setText(Html.fromHtml(crm_com_address, Html.FROM_HTML_MODE_LEGACY).toString());
        } else {
            textView_crm_address_title_value.setText(Html.fromHtml(crm_com_address).toString());
        }

        textView_back_action.setOnClickListener(this);
        button_submit_change_pass.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view == textView_back_action) {
            finish();
        } else if(view == button_submit_change_pass) {
            // Each empty check runs on its own, so every missing field gets an error at once
            // rather than only the first.
            if(editText_com_old_password.getText().toString().trim().isEmpty()) {
                editText_com_old_password.setError("Please fill up the old password");
            }
            if(editText_com_new_password.getText().toString().trim().isEmpty()) {
                editText_com_new_password.setError("Please fill up the new password");
            }
            if(editText_com_confirm_password.getText().toString().trim().isEmpty()) {
                editText_com_confirm_password.setError("Please fill up the confirm password");
            }

            // Recomputed from the fields rather than tracked through the checks above. The text is
            // trimmed, so a field holding only spaces counts as empty.
            boolean isValid = !editText_com_old_password.getText().toString().trim().isEmpty() && !editText_com_new_password.getText().toString().trim().isEmpty() && !editText_com_confirm_password.getText().toString().trim().isEmpty();

            // The match is checked only once all three fields are filled, so an empty field never
            // also shows a mismatch error. The comparison uses trimmed text, which is also what
            // gets sent.
            if(isValid && !editText_com_new_password.getText().toString().trim().equals(editText_com_confirm_password.getText().toString().trim())) {
                editText_com_confirm_password.setError("Password does not match");
                isValid = false;
            }

            if(isValid) {
                // Without a network, no request starts and a notice dialog is shown; the fields
                // keep their input.
                if(CheckNetworkStatus.isNetworkAvailable(CRMAccChangePass.this)) {
                    // Argument order matters: doInBackground reads index 0 as the URL, then the
                    // device id, CRM token, old password and new password. The company id is
                    // placed in the URL path.
                    new CRMChangePassTask().execute("https://www.api-host.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/changePassword",
                            UniversalVariable.android_device_id, scData.onFindCRMToken(), editText_com_old_password.getText().toString().trim(), editText_com_new_password.getText().toString().trim());
                } else {
                    noticeDialog.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
                }
            }
        }
    }

    @Override
    public void onCancelHandleListener() {

    }

    /**
     * Runs the change-password request off the main thread. The pre and post hooks run on the main
     * thread and toggle the progress bar and submit button.
     */
    private class CRMChangePassTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_loading_post.setVisibility(View.VISIBLE);
            // Disabling the button stops a second request while one is pending. Every branch of
            // onPostExecute enables it again.
            button_submit_change_pass.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                MCrypt mCrypt = new MCrypt();
                // Builds a form-encoded body in which each name and value is URL-encoded as UTF-8,
                // so an & or = inside a password cannot split the pairs. The payload field carries
                // a fixed string encrypted by MCrypt and hex-encoded.
                String send_data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("APP_TOKEN_PLACEHOLDER")), "UTF-8");
                send_data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(strings[1], "UTF-8");
                send_data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(strings[2], "UTF-8");
                send_data += "&" + URLEncoder.encode("old_password", "UTF-8") + "=" + URLEncoder.encode(strings[3], "UTF-8");
                send_data += "&" + URLEncoder.encode("new_password", "UTF-8") + "=" + URLEncoder.encode(strings[4], "UTF-8");

                URL url = new URL(strings[0]);
                URLConnection conn = url.openConnection();
                // Allows fifteen seconds each for connecting and for reading. Exceeding either
                // throws and ends in the catch below.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);

                // Enabling output lets the body be written; for an HTTP connection this makes the
                // request a POST.
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write( send_data );
                wr.flush();

                // Reading the input stream completes the request and waits for the reply. Lines
                // are joined without newlines, which leaves a JSON body parseable.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                while((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                // A body of exactly "null" becomes an empty string, so onPostExecute reports it as
                // empty data.
                return sb.toString().equals("null") ? "" : sb.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
                // Failures are returned as a string starting with "Exception" instead of being
                // thrown, so onPostExecute can tell them apart from replies. A server reply that
                // itself starts with that word is handled the same way.
                return "Exception: " + ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            Log.i("change_pass_request", string);
            progressBar_loading_post.setVisibility(View.GONE);
            button_submit_change_pass.setEnabled(true);

            // There are three outcomes: an empty reply, the failure marker, or JSON to parse.
            if (string.trim().isEmpty()) {
                Toast.makeText(CRMAccChangePass.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if(string.startsWith("Exception")) {
                Toast.makeText(CRMAccChangePass.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsons = new JSONObject(string);
                    // data is read before status, so a reply without a data object throws and
                    // shows data_exception even when status is 1.
                    JSONObject data = jsons.getJSONObject("data");

                    // Status is compared with the string "1"; any other value shows the server's
                    // data.message.
                    if(jsons.getString("status").equals("1")) {
                        // On success, control passes to ActivityRequestCode with this activity.
                        arc.onReturnActivityForTokenUpdated(CRMAccChangePass.this);
                    } else {
                        Toast.makeText(CRMAccChangePass.this, data.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    Toast.makeText(CRMAccChangePass.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
