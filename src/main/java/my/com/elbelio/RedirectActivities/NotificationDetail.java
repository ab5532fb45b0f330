/*
 * Shows the detail page at once with only a title, then fetches the notification for push_id on a
 * background AsyncTask. When the reply is good, onShowDetail fills the same page again; a failure
 * shows a toast and leaves the placeholder page.
 */
package my.com.elbelio.RedirectActivities;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import my.com.elbelio.Helper.MerchantRequest;
import my.com.elbelio.R;
import my.com.elbelio.UniversalVariable;

/** One notification (extra push_id), fetched from the merchant server. */
public class NotificationDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_detail_page);
        // The first call wires the back button and header and shows the notification title while
        // loading. The nulls hide authors, picture and link.
        NewsFullDetail.onShowDetail(this, getString(R.string.notification_title), "", null, null, "", null);
        new NotificationTask().execute("https://www.merchant-api.example/customer/native_api/v2/merchant/"
                + UniversalVariable.company_id + "/notification/" + getIntent().getStringExtra("push_id"));
    }

    @SuppressLint("StaticFieldLeak")
    private class NotificationTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before the request, so the spinner shows right
            // away.
            findViewById(R.id.progressBar_loading).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {
            return MerchantRequest.post(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // The spinner is hidden first, so it goes away on every outcome.
            findViewById(R.id.progressBar_loading).setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject(result);
                // data is read before status is checked, so a reply without a data object goes to
                // the catch even when status is not "1".
                JSONObject data = json.getJSONObject("data");
                if (!"1".equals(json.getString("status"))) {
                    Toast.makeText(NotificationDetail.this, data.optString("message"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // getString throws if any of the five keys is missing, so a partial notification
                // shows the connection toast instead of a half-filled page.
                NewsFullDetail.onShowDetail(NotificationDetail.this, data.getString("title"), data.getString("date"), null,
                        data.getString("pic"), data.getString("message"), data.getString("link"));
            } catch (Exception e) {
                Toast.makeText(NotificationDetail.this, getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
