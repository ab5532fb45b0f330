/*
 * Hosts MomentsFragment, a list of the member's wins where a tap asks for confirmation and then
 * posts a redeem request on a background AsyncTask. The reply is read back on the main thread in
 * three ways: status "1" finishes the activity with RESULT_VERIFIED_BACK_TO_BEGINNING,
 * data.verified "0" goes to onRedeemFailed, and anything else shows the server message in a toast.
 */
package my.com.elbelio.RedirectActivities.LuckyCampaign;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.Helper.MerchantRequest;
import my.com.elbelio.PublicClassCall.NoticeWithChoicesDialog;
import my.com.elbelio.PublicClassCall.StatusBarCustom;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.Adapter.DownloadListAdapter;
import my.com.elbelio.RedirectActivities.ListPageFragment;
import my.com.elbelio.UniversalVariable;

/**
 * The member's wins (extra theme_color). Redeeming one returns 9999; when the server no longer
 * takes this device as a member, it returns the failure code that the opening screen waits for:
 * RESULT_PRIZE_REDEEM_FAILED to LuckyCampAllEvents, RESULT_VERIFIED_FAILED to UpdateInfo.
 */
public class LuckyMomentList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_load_frag);
        new StatusBarCustom(this, getIntent().getStringExtra("theme_color"));
        // Added only on first creation. After a configuration change the fragment manager restores
        // the fragment, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            MomentsFragment moments = new MomentsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, moments).commit();
            // The fragment is added directly rather than through a pager, so the visible hint is
            // set by hand, as a pager does for its current page.
            moments.setUserVisibleHint(true);
        }
    }

    void onRedeemFailed() {
        // getCallingActivity() is non-null only when this activity was started for a result.
        // Otherwise, or for any other caller, the result is RESULT_VERIFIED_FAILED.
        boolean fromCampaign = getCallingActivity() != null
                && LuckyCampAllEvents.class.getName().equals(getCallingActivity().getClassName());
        setResult(fromCampaign ? LuckyCampAllEvents.RESULT_PRIZE_REDEEM_FAILED : UniversalVariable.RESULT_VERIFIED_FAILED);
        finish();
    }

    public static class MomentsFragment extends ListPageFragment implements DownloadListAdapter.onPerDownloadListAction {

        @Override
        protected String onGetTitle() {
            return getString(R.string.lucky_moment_text);
        }

        @Override
        protected boolean isPageMode() {
            // Always page mode, since this list fills the whole activity.
            return true;
        }

        @Override
        protected String onGetListUrl(int page) {
            return "https://www.portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/member/moments/" + page;
        }

        @Override
        protected RecyclerView.Adapter<?> onCreateAdapter(ArrayList<HashMap<String, String>> rows) {
            DownloadListAdapter adapter = new DownloadListAdapter(context, rows);
            adapter.setOnPerDownloadListAction(this);
            return adapter;
        }

        @Override
        public void onDownloadItemClick(View view) {
            TextView title = view.findViewById(R.id.textView_download_title);
            NoticeWithChoicesDialog confirm = new NoticeWithChoicesDialog(context);
            // The dialog body is the prize title taken from the tapped row; the right button both
            // confirms and redeems.
            confirm.onSetNoticeDialogTitle(getString(R.string.redeem_title), title.getText().toString(),
                    getString(R.string.cancel_text), getString(R.string.redeem_title));
            confirm.onSetButtonAction(new NoticeWithChoicesDialog.onSetButtonClickAction() {
                @Override
                public void actionButtonLeft() {
                    confirm.dismiss();
                }

                @Override
                public void actionButtonRight() {
                    confirm.dismiss();
                    // The moment id is the title view's tag, and a null tag becomes "null" in the
                    // path. The dialog is dismissed before the request starts.
                    new RedeemTask().execute("https://www.portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/member/moments/" + title.getTag() + "/redeem");
                }
            });
            confirm.show();
        }

        /**
         * The inner task keeps a reference to the fragment until it finishes, which is why the
         * leak warning is suppressed.
         */
        @SuppressLint("StaticFieldLeak")
        private class RedeemTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... urls) {
                return MerchantRequest.post(urls[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                // The fragment may be detached when the reply arrives. A null activity ends here
                // before any toast or result is touched.
                LuckyMomentList activity = (LuckyMomentList) getActivity();
                if (activity == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    // status is checked first; the data object is read only when status is not
                    // "1".
                    if ("1".equals(json.getString("status"))) {
                        activity.setResult(UniversalVariable.RESULT_VERIFIED_BACK_TO_BEGINNING);
                        activity.finish();
                    } else if ("0".equals(json.getJSONObject("data").optString("verified"))) {
                        activity.onRedeemFailed();
                    } else {
                        Toast.makeText(activity, json.getJSONObject("data").optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any parse error or missing key ends here with the connection message, and
                    // the activity stays open.
                    Toast.makeText(activity, getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
