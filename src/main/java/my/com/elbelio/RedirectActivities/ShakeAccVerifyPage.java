/*
 * Runs two-step phone verification through one click handler and one task type. The send button
 * posts the number to the register endpoint, and the verify button posts the number with the typed
 * code to the verify endpoint. Because both buttons share onClick, the empty-number and
 * banned-number checks guard each request. A code that arrives in an intent, at creation or
 * through onNewIntent, is only written into the field; the user still presses verify. VerifyTask
 * differs between the two steps only in how it treats a successful reply.
 */
package my.com.elbelio.RedirectActivities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.Helper.MerchantRequest;
import my.com.elbelio.MainActivity;
import my.com.elbelio.PublicClassCall.NoticeDialog;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.LuckyCampaign.LuckyCampaignList;
import my.com.elbelio.UniversalVariable;

/**
 * Makes this device a shake-campaign member: the phone number (a country prefix of
 * UniversalVariable.phone_prefix; a banned number is refused) is registered with the server, which
 * sends a 6-digit code by SMS. The code is typed, or arrives as extra verification_code from
 * MySMSBroadcastReceiver; a correct one makes the device a member and returns RESULT_OK.
 */
public class ShakeAccVerifyPage extends AppCompatActivity implements View.OnClickListener {

    private Spinner spinner_phone_prefix;
    private EditText editText_phone_number, editText_verification_code;
    private Button button_send_code, button_verify;
    private ProgressBar progressBar_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_acc_verify);
        TextView textView_back_action = findViewById(R.id.textView_back_action);
        textView_back_action.setTypeface(FontManager.getTypeface(this, "fontawesome-webfont.ttf"));
        textView_back_action.setOnClickListener(v -> finish());
        // theme_color is optional. Color.parseColor throws on text it cannot parse, so a given
        // value must be a colour string such as #RRGGBB.
        String color = getIntent().getStringExtra("theme_color");
        if (!TextUtils.isEmpty(color)) {
            findViewById(R.id.layout_header_menu).setBackgroundColor(Color.parseColor(color));
        }
        spinner_phone_prefix = findViewById(R.id.spinner_phone_prefix);
        editText_phone_number = findViewById(R.id.editText_phone_number);
        editText_verification_code = findViewById(R.id.editText_verification_code);
        button_send_code = findViewById(R.id.button_send_code);
        button_verify = findViewById(R.id.button_verify);
        progressBar_loading = findViewById(R.id.progressBar_loading);

        // Prefixes come from the comma-separated phone_prefix. Blank entries are skipped, each
        // entry is trimmed and given a '+', and repeats are dropped. For example, "60, 65,60,"
        // yields +60 and +65.
        ArrayList<String> prefixes = new ArrayList<>();
        for (String prefix : UniversalVariable.phone_prefix.split(",")) {
            if (!prefix.trim().isEmpty() && !prefixes.contains("+" + prefix.trim())) {
                prefixes.add("+" + prefix.trim());
            }
        }
        spinner_phone_prefix.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, prefixes));
        button_send_code.setOnClickListener(this);
        button_verify.setOnClickListener(this);
        // Reading the launch intent covers a code that comes with a fresh start; onNewIntent
        // covers one sent while the screen is already open.
        onReadCode(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onReadCode(intent);
    }

    private void onReadCode(Intent intent) {
        String code = intent.getStringExtra("verification_code");
        // An intent without the extra leaves whatever the user typed untouched.
        if (code != null) {
            editText_verification_code.setText(code);
        }
    }

    /**
     * Builds the number that is both posted and checked against the ban list: the selected prefix
     * without its '+', followed by the trimmed local number. For example, +60 and " 123456789 "
     * give 60123456789. With no prefix selected, only the local part is used.
     */
    private String phoneNumber() {
        Object prefix = spinner_phone_prefix.getSelectedItem();
        return (prefix == null ? "" : prefix.toString().substring(1)) + editText_phone_number.getText().toString().trim();
    }

    @Override
    public void onClick(View view) {
        // The full number is built before the checks because the banned-number notice displays it.
        String phone = phoneNumber();
        if (editText_phone_number.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, getString(R.string.edit_text_left_empty), Toast.LENGTH_SHORT).show();
        } else if (Arrays.asList(UniversalVariable.banned_phone.split(",")).contains(phone)) {
            new NoticeDialog(this).onSetNoticeDialogTitle("", getString(R.string.banned_phone_notice, phone));
        } else if (view == button_send_code) {
            try {
                // Listens for the code's SMS; the device may have no Play services to do it.
                SmsRetriever.getClient(this).startSmsRetriever();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Registration sends an empty code, so both steps post the same three fields.
            new VerifyTask(false).execute("https://www.portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/member/register", phone, "");
        } else if (view == button_verify) {
            // The code is not checked locally; an empty or short code still goes to the server,
            // and its message is shown if it is refused.
            new VerifyTask(true).execute("https://www.portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/member/verify", phone, editText_verification_code.getText().toString().trim());
        }
    }

    /**
     * Runs one POST off the main thread and reads the JSON reply back on it. isVerify chooses
     * between completing membership and just reporting that a code was sent.
     */
    @SuppressLint("StaticFieldLeak")
    private class VerifyTask extends AsyncTask<String, Void, String> {

        private final boolean isVerify;

        VerifyTask(boolean isVerify) {
            this.isVerify = isVerify;
        }

        @Override
        protected void onPreExecute() {
            progressBar_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // params are url, phone and code, in the order onClick passes them.
            return MerchantRequest.post(params[0], "handphone", params[1], "code", params[2]);
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar_loading.setVisibility(View.GONE);
            // A reply whose status is not the string "1" shows the server's data.message. A null
            // or non-JSON result, or a reply missing those keys, throws and ends in the generic
            // failure toast.
            try {
                JSONObject json = new JSONObject(result);
                if (!"1".equals(json.getString("status"))) {
                    Toast.makeText(ShakeAccVerifyPage.this, json.getJSONObject("data").getString("message"), Toast.LENGTH_SHORT).show();
                } else if (isVerify) {
                    // Both static flags are set so the campaign list and the main activity see the
                    // membership without fetching it again.
                    LuckyCampaignList.member_status = "1";
                    MainActivity.member_status = "1";
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(ShakeAccVerifyPage.this, getString(R.string.verification_code_sent), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(ShakeAccVerifyPage.this, getString(R.string.failed_reached_data), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
